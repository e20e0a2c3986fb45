/*
 * Drives a websocket connection as a state machine in which the current ConnectionState receives
 * every lifecycle event. start() gives a ConnectionLauncher this strategy, the ConnectionConfig
 * and the heartbeat Handler, together with a listener that forwards ready and failed callbacks to
 * the caller. Afterwards, stop, pause, app-state changes, responses and disconnects pass straight
 * to currentState, which switchState replaces. Because currentState starts null, those calls need
 * switchState to have run at least once. The last app state seen is kept, so each newly entered
 * state starts with it.
 */
package websocket.common.plugin;

import android.os.Handler;

import com.bytedance.common.utility.Logger;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

public class StateMachineStrategy extends ConnectionStrategy<ConnectionConfig> {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Last value passed to onAppStateChanged; while it is null, switchState gives new states
     * STATE_BACKGROUND instead.
     */
    private AppState appState;
    private ConnectionState currentState;
    /**
     * Becomes true when pause() is called.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);

    public StateMachineStrategy(ConnectionConfig connectionConfig) {
        super(connectionConfig);
    }

    @Override
    public void start(ConnectionListener socketListener, Handler heartBeatHandler) {
        if (PatchProxy.proxy(new Object[]{socketListener, heartBeatHandler}, this, changeQuickRedirect, false, "fe51cb694c339c22bed779a0d2112df8") != null) {
            return;
        }
        // The caller's listener is wrapped here and wrapped again inside the anonymous listener;
        // onReady and onFailed call that second wrapper.
        ConnectionListener wrappedListener = (ConnectionListener) ZeusTransformUtils.wrapperContextForParams(socketListener, ConnectionListener.class, "jaldalix.plugin.common.androidx");

        new ConnectionLauncher().launch(new ConnectionListener() {

            private final ConnectionListener listener = (ConnectionListener) ZeusTransformUtils.wrapperContextForParams(wrappedListener, ConnectionListener.class, "jaldalix.plugin.common.androidx");


            @Override
            public void onReady() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "732fe0dd448f7b330b6fd5fac43f37c5") != null) {
                    return;
                }
                // The caller hears about readiness before ConnectionTracker records it.
                listener.onReady();
                ConnectionTracker.getInstance().onConnectionReady();
            }

            @Override
            public void onFailed() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "72537a22c474225c2472dc43aaf73646") != null) {
                    return;
                }
                listener.onFailed();
            }
        }, this, (ConnectionConfig) ZeusTransformUtils.preCheckCast(config, ConnectionConfig.class, "jaldalix.plugin.common.androidx"), heartBeatHandler);
    }

    @Override
    public void stop() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "719fd1f76f7e7795d344e1bc38ffe265") != null) {
            return;
        }
        // Lets the active state shut down first, then tells ConnectionTracker that the connection
        // stopped.
        currentState.onStop();
        ConnectionTracker.getInstance().onConnectionStopped();
    }

    @Override
    public void pause() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "cd482155645974af8babf304272fa142") != null) {
            return;
        }
        // The flag is raised before the state is told to pause.
        paused.set(true);
        currentState.onPause();
    }

    @Override
    public void onAppStateChanged(AppState appState) {
        if (PatchProxy.proxy(new Object[]{appState}, this, changeQuickRedirect, false, "1c68bb75f4e6fa330b2d76e7308f0f2c") != null) {
            return;
        }
        Logger.d("WsChannelSdk_ok", new StringBuilder("update current appstate: ").append(appState).append(" ").append(currentState).append(" ").append(Thread.currentThread().getName()).toString());
        // Stored before forwarding, so any state that switchState enters later also receives this
        // value.
        this.appState = appState;
        currentState.updateAppState(appState);
    }

    @Override
    public void onResponse(Response response) {
        if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, "03e58299782f3723737ee19980f0e378") != null) {
            return;
        }
        currentState.handleResponse(response);
    }

    @Override
    public void onDisconnected() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "38479dd26f4dfcc9a334930fb0aff15d") != null) {
            return;
        }
        currentState.onDisconnected();
    }

    void switchState(ConnectionState next) {
        if (PatchProxy.proxy(new Object[]{next}, this, changeQuickRedirect, false, "2cc4cc8ee027c331c4bb5c67fd38b33f") != null) {
            return;
        }
        next = (ConnectionState) ZeusTransformUtils.wrapperContextForParams(next, ConnectionState.class, "jaldalix.plugin.common.androidx");
        // Records the state being left in the shared config, except when there is no state yet or
        // it is IDLE; for example, switching away from IDLE leaves config.state unchanged.
        if (currentState != null && currentState.getType() != StateType.IDLE) {
            ConnectionConfig connectionConfig = (ConnectionConfig) ZeusTransformUtils.preCheckCast(config, ConnectionConfig.class, "jaldalix.plugin.common.androidx");
            connectionConfig.setState(currentState.getType());
        }
        currentState = next;
        // The new state gets the app state before enter(), so its entry logic already sees the
        // foreground or background value.
        if (appState != null) {
            next.updateAppState(appState);
        } else {
            next.updateAppState(AppState.STATE_BACKGROUND);
        }
        currentState.enter();
    }

    StateType currentStateType() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "b4b69f70219a1ca117aa5756840df777");
        // Returns null rather than throwing when no state has been switched in yet.
        return proxy != null ? (StateType) proxy.result : currentState == null ? null : currentState.getType();
    }
}
