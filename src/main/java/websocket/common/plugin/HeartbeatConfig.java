package websocket.common.plugin;

import jaldalix.common.plugin.AppStateProvider;

/**
 * Registry key of what the heartbeat and the interval sync follow: whether the app is in the
 * foreground and whether the websocket is connected, with listeners told of changes of both.
 */
public interface HeartbeatConfig extends Plugin, AppStateProvider {
    boolean isConnected();

    void addListener(ForegroundDetector.WsListener listener);
}
