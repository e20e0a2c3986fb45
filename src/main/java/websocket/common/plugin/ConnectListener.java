package websocket.common.plugin;

/**
 * Hears the connect events of the app's websocket.
 */
public interface ConnectListener {
    void onConnectEvent(ChannelEvent event);
}
