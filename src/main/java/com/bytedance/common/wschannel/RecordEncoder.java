package com.bytedance.common.wschannel;

import android.text.TextUtils;

import com.bytedance.common.wschannel.model.ChannelConfig;
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registered channels by id, and the conversion of a WsConfig into the client's ChannelConfig.
 */
final class RecordEncoder {
    private static final Map<Integer, WsChannelImpl> CHANNELS = new ConcurrentHashMap<>();

    private RecordEncoder() {
    }

    static WsChannelImpl getChannel(int channelId) {
        return CHANNELS.get(channelId);
    }

    static void putChannel(int channelId, WsChannelImpl channel) {
        CHANNELS.put(channelId, channel);
    }

    static void removeChannel(int channelId) {
        CHANNELS.remove(channelId);
    }

    /**
     * The frontier URL is the stored one (WsChannelSdk.FRONTIER_URL_KEY), else the default.
     */
    static ChannelConfig toChannelConfig(WsConfig config) {
        String url = CachedDataUtils.getString(WsChannelSdk.FRONTIER_URL_KEY);
        return new ChannelConfig(config.channelId,
                Collections.singletonList(TextUtils.isEmpty(url) ? WsChannelSdk.DEFAULT_FRONTIER_URL : url), config.params);
    }
}
