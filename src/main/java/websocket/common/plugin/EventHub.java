package websocket.common.plugin;

/**
 * A source of events; ReportScheduler listens to it.
 */
public interface EventHub {
    interface EventListener {
    }
}
