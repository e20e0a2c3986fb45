/*
 * Callback through which a business's payload is handed on for upload.
 */
package websocket.common.plugin;

public interface PayloadListener {
    void onPayload(long sequenceId, byte[] content);
}
