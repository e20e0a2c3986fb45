package com.bytedance.common.wschannel.client;

import android.content.Context;

import com.bytedance.common.wschannel.model.ChannelConfig;
import com.bytedance.common.wschannel.model.WsPacket;

/**
 * Connects channels and sends their packets; results come back through
 * MessageReceiver.ChannelListener.
 */
public interface WsClient {

    void registerChannel(Context context, ChannelConfig config);

    void unregisterChannel(Context context, int channelId);

    void updateChannel(Context context, ChannelConfig config);

    void sendPacket(Context context, WsPacket packet);
}
