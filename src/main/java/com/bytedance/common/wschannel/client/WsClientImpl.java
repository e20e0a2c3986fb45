/*
 * Keeps one WsChannel connection per channel id in a concurrent map; all connections share one
 * OkHttpClient and one ChannelListener. Register creates a connection for a new id and connects
 * it, update refreshes an existing one or falls back to register, and unregister removes and
 * closes it. Foreground and background changes from the app lifecycle are stored and pushed to
 * every live connection, and a new connection starts from the stored state. Sends are posted to
 * the WS thread, which looks up the connection and reports the result.
 */
package com.bytedance.common.wschannel.client;

import android.content.Context;

import com.bytedance.common.wschannel.WsThreadHandler;
import com.bytedance.common.wschannel.model.ChannelConfig;
import com.bytedance.common.wschannel.model.ConnectionState;
import com.bytedance.common.wschannel.model.WsPacket;
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.AppLifecycleManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import websocket.common.plugin.AppState;
import websocket.common.plugin.CodecHolder;
import websocket.common.plugin.WsChannel;

/**
 * The in-process client: one websocket connection per channel id; sends and their results run on
 * the WS thread.
 */
public final class WsClientImpl implements WsClient {
    private final Map<Integer, WsChannel> connections = new ConcurrentHashMap<>();
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final MessageReceiver.ChannelListener listener;
    // The channels are registered while the game runs, so it starts out in the foreground.
    private volatile AppState appState = AppState.STATE_FOREGROUND;

    public WsClientImpl(MessageReceiver.ChannelListener listener) {
        this.listener = listener;
        AppLifecycleManager.getInstance().registerLifecycleListener(new AppLifecycleManager.LifecycleAdapter() {
            @Override
            public void enterForeground() {
                setAppState(AppState.STATE_FOREGROUND);
            }

            @Override
            public void enterBackground() {
                setAppState(AppState.STATE_BACKGROUND);
            }
        });
    }

    private void setAppState(AppState state) {
        appState = state;
        // appState is written before the loop, so a connection created after this point starts
        // from the new state instead of the old one.
        for (WsChannel connection : connections.values()) {
            connection.onAppStateChanged(state);
        }
    }

    @Override
    public void registerChannel(Context context, final ChannelConfig config) {
        // computeIfAbsent builds a connection only for an unknown id; registering the same id
        // again calls connect once more on the existing connection, with the new params and URLs.
        connections.computeIfAbsent(config.channelId,
                id -> new WsChannel(okHttpClient, new MessageReceiver(id, listener), appState))
                .connect(config.params, config.urls);
    }

    /**
     * The channel closes for good, and CONNECT_CLOSED is reported even when no socket was open.
     */
    @Override
    public void unregisterChannel(Context context, final int channelId) {
        WsChannel connection = connections.remove(channelId);
        if (connection != null) {
            connection.close();
        }
        // The closed state is posted to the WS thread rather than dispatched here, so it reaches
        // the listener on the thread where send results are reported.
        WsThreadHandler.getInstance().post(() -> listener.dispatchState(channelId, ConnectionState.CONNECT_CLOSED));
    }

    @Override
    public void updateChannel(Context context, ChannelConfig config) {
        WsChannel connection = connections.get(config.channelId);
        if (connection == null) {
            // An update for an id that has no connection behaves exactly like a first
            // registration.
            registerChannel(context, config);
        } else {
            connection.refresh(config.params, config.urls);
        }
    }

    /**
     * The result goes back with the very packet given (a CallbackPacket carries its callback).
     */
    @Override
    public void sendPacket(Context context, final WsPacket packet) {
        WsThreadHandler.getInstance().post(() -> {
            WsChannel connection = connections.get(packet.getChannelId());
            // A missing connection, e.g. one unregistered before this posted task runs, counts as
            // a failed send; the packet is encoded only when a connection exists, and send's
            // boolean becomes the result.
            boolean sent = connection != null && connection.send(CodecHolder.getCodec().encode(packet));
            listener.dispatchSendResult(packet, sent);
        });
    }
}
