package websocket.common.plugin;

import android.os.Handler;

import okhttp3.Response;

/**
 * How a connection keeps itself alive: started with a listener and the heartbeat handler, then fed
 * the connection's events and the app's foreground/background changes.
 */
public abstract class ConnectionStrategy<T extends ConnectionSettings> {

    protected T config;

    protected ConnectionStrategy(T config) {
        this.config = config;
    }

    public abstract void start(ConnectionListener listener, Handler heartBeatHandler);

    public abstract void stop();

    public abstract void pause();

    public abstract void onAppStateChanged(AppState appState);

    public abstract void onResponse(Response response);

    public abstract void onDisconnected();
}
