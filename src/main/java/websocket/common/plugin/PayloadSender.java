package websocket.common.plugin;

/**
 * A transport of V1 report requests (websocket, HTTP, or both).
 */
public interface PayloadSender {
    void sendMessage(ReportRequest message, boolean canFallback);

    void sendPayload(BatchRequest payload);

    boolean isRetryable();
}
