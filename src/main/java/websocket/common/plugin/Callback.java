package websocket.common.plugin;

/**
 * Marker of the callbacks Readiness extends.
 */
public interface Callback {
}
