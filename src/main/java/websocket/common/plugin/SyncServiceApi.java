package websocket.common.plugin;

/**
 * The background service of the V1 client, started once with the client.
 */
public interface SyncServiceApi extends Plugin {
    void init();
}
