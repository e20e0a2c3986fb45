package websocket.common.plugin;

/**
 * Told by a connection strategy whether the connection is up (ready) or must be made again
 * (failed).
 */
public interface ConnectionListener {

    void onReady();

    void onFailed();
}
