package websocket.common.plugin;

/**
 * The kinds of ConnectionState of the heartbeat state machine.
 */
public enum StateType {
    IDLE,
    CONNECTED,
    DISCONNECTED
}
