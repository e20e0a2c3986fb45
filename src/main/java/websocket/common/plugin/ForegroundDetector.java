package websocket.common.plugin;

import com.bytedance.common.wschannel.model.ConnectionState;
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.AppLifecycleManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jaldalix.common.plugin.AppStateProvider;

/**
 * Tracks whether the app is in the foreground (through the host's AppLifecycleManager) and tells
 * its listeners about foreground changes and websocket connection changes.
 */
public class ForegroundDetector implements AppStateProvider {

    /**
     * Told about foreground and websocket connection changes; both have empty defaults.
     */
    public interface WsListener {
        default void onForegroundChanged(boolean isForeground) {
        }

        default void onWsConnectionChanged(boolean isConnected) {
        }
    }

    private final List<WsListener> listeners = new CopyOnWriteArrayList<>();
    // The client is built while the game runs, so it starts out in the foreground.
    private volatile boolean foreground = true;

    public ForegroundDetector(SyncConfig config) {
        AppLifecycleManager.getInstance().registerLifecycleListener(new AppLifecycleManager.LifecycleAdapter() {
            @Override
            public void enterForeground() {
                setForeground(true);
            }

            @Override
            public void enterBackground() {
                setForeground(false);
            }
        });
        config.syncEventListener.onConnectListener(new ConnectListener() {
            @Override
            public void onConnectEvent(ChannelEvent event) {
                boolean connected = event.connectionState == ConnectionState.CONNECTED;
                for (WsListener listener : listeners) {
                    listener.onWsConnectionChanged(connected);
                }
            }
        });
    }

    private void setForeground(boolean value) {
        if (foreground == value) {
            return;
        }
        foreground = value;
        for (WsListener listener : listeners) {
            listener.onForegroundChanged(value);
        }
    }

    @Override
    public boolean isForeground() {
        return foreground;
    }

    public void addListener(WsListener listener) {
        listeners.add(listener);
    }
}
