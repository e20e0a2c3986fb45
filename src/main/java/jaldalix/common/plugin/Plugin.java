package jaldalix.common.plugin;

/**
 * A plugin of the sync SDK.
 */
public interface Plugin extends websocket.common.plugin.Plugin {
}
