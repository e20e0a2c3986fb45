package websocket.common.plugin;

/**
 * Logs when a connection's heartbeat finds it ready and when a connection stops.
 */
public class ConnectionTracker {

    private static final ConnectionTracker INSTANCE = new ConnectionTracker();

    public static ConnectionTracker getInstance() {
        return INSTANCE;
    }

    public void onConnectionReady() {
        Logger.d("ws connection ready");
    }

    public void onConnectionStopped() {
        Logger.d("ws connection stopped");
    }
}
