package websocket.common.plugin;

/**
 * Registry key of the V2 client's sender (MessageSenderImpl).
 */
public interface MessageSender extends Plugin {
    void send(SyncMessage message);
}
