package websocket.common.plugin;

import okhttp3.Response;

/**
 * A state of the heartbeat state machine (StateMachineStrategy). Every state sets the ping interval
 * the connection gives its sockets from the app state; the concrete states are nested here.
 */
abstract class ConnectionState {

    private static final int HTTP_SWITCHING_PROTOCOLS = 101;

    final ConnectionListener listener;
    final StateMachineStrategy strategy;
    final ConnectionConfig config;
    AppState appState;

    ConnectionState(ConnectionListener listener, StateMachineStrategy strategy, ConnectionConfig config) {
        this.listener = listener;
        this.strategy = strategy;
        this.config = config;
    }

    ConnectionState(ConnectionState previous) {
        this(previous.listener, previous.strategy, previous.config);
    }

    abstract StateType getType();

    void enter() {
    }

    final void switchTo(ConnectionState next) {
        strategy.switchState(next);
    }

    void onStop() {
        switchTo(new Idle(this));
    }

    void onPause() {
        switchTo(new Idle(this));
    }

    /**
     * Pings often in the foreground and seldom in the background.
     */
    void updateAppState(AppState appState) {
        this.appState = appState;
        config.setWakeupInterval(appState == AppState.STATE_FOREGROUND ? config.getPingInterval()
                : config.getActiveTimeout());
    }

    /**
     * A handshake that switched protocols means the connection is up.
     */
    void handleResponse(Response response) {
        if (response != null && response.code() == HTTP_SWITCHING_PROTOCOLS) {
            switchTo(new Connected(this));
        }
    }

    void onDisconnected() {
        switchTo(new Disconnected(this));
    }

    /**
     * Before the first handshake and after stop or pause.
     */
    static final class Idle extends ConnectionState {
        Idle(ConnectionListener listener, StateMachineStrategy strategy, ConnectionConfig config) {
            super(listener, strategy, config);
        }

        Idle(ConnectionState previous) {
            super(previous);
        }

        @Override
        StateType getType() {
            return StateType.IDLE;
        }
    }

    /**
     * The socket is open: the listener hears the connection is ready.
     */
    static final class Connected extends ConnectionState {
        Connected(ConnectionState previous) {
            super(previous);
        }

        @Override
        StateType getType() {
            return StateType.CONNECTED;
        }

        @Override
        void enter() {
            listener.onReady();
        }
    }

    /**
     * The socket is gone and the connection's backoff schedules the next attempt; the listener is
     * told to connect again at once when the app comes to the foreground.
     */
    static final class Disconnected extends ConnectionState {
        Disconnected(ConnectionState previous) {
            super(previous);
        }

        @Override
        StateType getType() {
            return StateType.DISCONNECTED;
        }

        @Override
        void updateAppState(AppState appState) {
            boolean toForeground = this.appState == AppState.STATE_BACKGROUND && appState == AppState.STATE_FOREGROUND;
            super.updateAppState(appState);
            if (toForeground) {
                listener.onFailed();
            }
        }
    }
}
