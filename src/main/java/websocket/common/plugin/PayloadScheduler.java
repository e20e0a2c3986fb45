package websocket.common.plugin;

/**
 * Registry key of the upload of queued payloads (PayloadSchedulerImpl).
 */
public interface PayloadScheduler extends Plugin {
    void schedulePayloadSend();
}
