package websocket.common.plugin;

/**
 * Registry key of the source of the common request parameters.
 */
public interface SceneSource extends Plugin {
}
