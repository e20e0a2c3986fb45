package jaldalix.common.plugin;

import android.content.Context;
import android.os.Handler;

import websocket.common.plugin.ForegroundDetector;
import websocket.common.plugin.HeartbeatConfig;
import websocket.common.plugin.LazyHolder;
import websocket.common.plugin.LooperProvider;
import websocket.common.plugin.PluginRegistry;
import websocket.common.plugin.SettingsHolder;

/**
 * The V2 client's heartbeat: a WsConnectedCompensator that sends heartbeats while the websocket is
 * connected and polls (over HTTP) while it is not, at the intervals of the server settings. It
 * switches when the connection changes and takes new intervals when the settings change. All of
 * it runs on the V2 client's thread, in the order it was asked for.
 */
public class HeartbeatTask implements SettingsListener, ForegroundDetector.WsListener {
    private final Context context;
    private final HeartbeatConfig state;
    private final LazyHolder<Handler> handler = new LazyHolder<Handler>() {
        @Override
        protected Handler create(Object... args) {
            return new Handler(PluginRegistry.get(LooperProvider.class).getLooper());
        }
    };
    private final WsConnectedCompensator compensator;
    private volatile boolean destroyed;

    public HeartbeatTask(Context context) {
        this.context = context;
        this.state = PluginRegistry.get(HeartbeatConfig.class);
        this.compensator = new WsConnectedCompensator(state, handler, new SyncRequestSenderImpl());
    }

    public void start() {
        SettingsManager.getInstance(context).addListener(this);
        state.addListener(this);
        run(new Runnable() {
            @Override
            public void run() {
                compensator.start(SettingsManager.getInstance(context).getServerConfig(), !state.isConnected());
            }
        });
    }

    public void destroy() {
        SettingsManager.getInstance(context).removeListener(this);
        run(new Runnable() {
            @Override
            public void run() {
                compensator.destroy();
            }
        });
        destroyed = true;
    }

    @Override
    public void onSettingsUpdated(SettingsHolder.SettingsPacket settings) {
        run(new Runnable() {
            @Override
            public void run() {
                compensator.refresh(SettingsManager.getInstance(context).getServerConfig());
            }
        });
    }

    @Override
    public void onWsConnectionChanged(final boolean isConnected) {
        run(new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    compensator.start(SettingsManager.getInstance(context).getServerConfig(), false);
                } else {
                    compensator.restartIfNeeded();
                }
            }
        });
    }

    /**
     * The detector keeps its listeners, so a destroyed task runs nothing more.
     */
    private void run(final Runnable work) {
        if (!destroyed) {
            handler.get().post(work);
        }
    }
}
