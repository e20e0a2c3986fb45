package jaldalix.common.plugin;

import websocket.common.plugin.Plugin2;

/**
 * A plugin of the sync SDK.
 */
public interface Plugin extends Plugin2 {
}
