/*
 * Event listener that also takes Envelope tasks and SyncMessage payloads, with flush and destroy.
 */
package websocket.common.plugin;

public interface ReportScheduler extends EventHub.EventListener {
    void submitWithFlag(Envelope task, boolean flag);

    void report(Envelope task);

    void onPayload(SyncMessage message);

    void destroy();

    void flush();
}
