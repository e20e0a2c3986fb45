package websocket.common.plugin;

/**
 * Told of every message the server answers a request with.
 */
public interface DispatchCallback {
    void onMessage(SyncMessage msg);
}
