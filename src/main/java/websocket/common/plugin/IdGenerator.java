package websocket.common.plugin;

/**
 * Registry key of the interval sync request (IdGeneratorImpl), sent on each SyncPlugin tick.
 */
public interface IdGenerator extends Plugin {
    void send();
}
