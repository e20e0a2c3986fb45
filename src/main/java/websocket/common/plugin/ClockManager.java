package websocket.common.plugin;

/**
 * The timer a Clock runs; its listeners are EventListeners.
 */
public final class ClockManager {
    public interface EventListener {
    }
}
