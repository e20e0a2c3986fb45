package websocket.common.plugin;

/**
 * A pipe V2 messages go out through. send returns the server's answer when the pipe answers at
 * once (HTTP), else null; a failure throws.
 */
public interface Connection {
    SyncMessage send(SyncMessage message);
}
