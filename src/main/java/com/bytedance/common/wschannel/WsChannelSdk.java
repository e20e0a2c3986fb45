package com.bytedance.common.wschannel;

import android.app.Application;
import android.content.Context;

import com.bytedance.common.wschannel.app.AppListener;
import com.bytedance.common.wschannel.client.WsClient;
import com.bytedance.common.wschannel.client.WsClientImpl;

/**
 * Entry of the websocket channel SDK: one client, whose results MessageRouter routes to the
 * registered channels.
 */
public final class WsChannelSdk {
    /**
     * Key of the host's CachedDataUtils under which a stored frontier URL overrides the default.
     */
    public static final String FRONTIER_URL_KEY = "ws_frontier_url";
    public static final String DEFAULT_FRONTIER_URL = "wss://frontier.sdk.example/ws/v2";

    private static WsClient client;

    private WsChannelSdk() {
    }

    /**
     * Starts the client once. Listeners are given per channel to registerChannel.
     */
    public static synchronized void init(Application application, AppListener listener) {
        if (client == null) {
            client = new WsClientImpl(new MessageRouter());
        }
    }

    /**
     * Registers and connects the channel of config.channelId; for an id already registered and not
     * unregistered, its config is updated and the live handle returned.
     */
    public static synchronized WsChannel registerChannel(Context context, WsConfig config, AppListener listener) {
        init(null, listener);
        WsChannelImpl live = RecordEncoder.getChannel(config.channelId);
        if (live != null && !live.isUnregistered()) {
            live.updateConfig(config);
            return live;
        }
        WsChannelImpl channel = new WsChannelImpl(context, client, config, listener);
        RecordEncoder.putChannel(config.channelId, channel);
        channel.register();
        return channel;
    }
}
