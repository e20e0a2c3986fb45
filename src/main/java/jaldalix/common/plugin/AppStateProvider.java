package jaldalix.common.plugin;

import websocket.common.plugin.ForegroundChecker;

/**
 * The app state the compensators read: whether the app is in the foreground.
 */
public interface AppStateProvider extends ForegroundChecker {
}
