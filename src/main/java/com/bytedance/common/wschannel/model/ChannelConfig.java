package com.bytedance.common.wschannel.model;

import java.util.List;
import java.util.Map;

/**
 * What the client needs to connect one channel: its id, the frontier URLs and the handshake's
 * query parameters.
 */
public final class ChannelConfig {
    public final int channelId;
    public final List<String> urls;
    public final Map<String, String> params;

    public ChannelConfig(int channelId, List<String> urls, Map<String, String> params) {
        this.channelId = channelId;
        this.urls = urls;
        this.params = params;
    }
}
