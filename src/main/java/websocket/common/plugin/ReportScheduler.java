package websocket.common.plugin;

/**
 * Schedules report tasks and reacts to hub events and incoming payloads.
 */
public interface ReportScheduler extends EventHub.EventListener {
    void submitWithFlag(ReportTask task, boolean flag);

    void report(ReportTask task);

    void onPayload(Message message);

    void destroy();

    void flush();
}
