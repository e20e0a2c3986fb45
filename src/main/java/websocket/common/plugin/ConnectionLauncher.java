package websocket.common.plugin;

import android.os.Handler;

/**
 * Puts a started StateMachineStrategy into its first state.
 */
public class ConnectionLauncher {

    public void launch(ConnectionListener listener, StateMachineStrategy strategy, ConnectionConfig config,
                       Handler heartBeatHandler) {
        strategy.switchState(new ConnectionState.Idle(listener, strategy, config));
    }
}
