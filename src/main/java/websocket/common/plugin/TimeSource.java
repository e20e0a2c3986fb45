package websocket.common.plugin;

/**
 * The time source a Clock exposes.
 */
public interface TimeSource {
}
