/*
 * Callback through which a received Message2 is handed to a listener.
 */
package websocket.common.plugin;

public interface PayloadListener {
    void onPayload(Message2 message);
}
