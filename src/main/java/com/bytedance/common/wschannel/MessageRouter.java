/*
 * Takes messages, events, connection states and send results from the client side and routes each
 * one to the WsChannelImpl that RecordEncoder.getChannel finds for its channel id. Each dispatch
 * method first gives PatchProxy.proxy a chance to handle the call, and a non-null result ends it.
 * When the lookup finds no channel, the input is dropped silently, so nothing reaches a channel
 * that has been removed.
 */
package com.bytedance.common.wschannel;

import com.bytedance.common.wschannel.client.MessageReceiver.ChannelListener;
import com.bytedance.common.wschannel.model.WsPacket;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import websocket.common.plugin.ChannelEvent;
import com.bytedance.common.wschannel.model.ConnectionState;

import org.json.JSONObject;

/**
 * 消息从channel回来经路由回调给WsChannelImpl
 * OUT: WsChannelImpl
 */
public final class MessageRouter implements ChannelListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Status text is ignored, and nothing is routed for it.
     */
    @Override
    public void onStatusText(final String text, final boolean complete) {

    }

    @Override
    public void dispatchMessage(final WsPacket packet) {
        if (PatchProxy.proxy(new Object[]{packet}, this, changeQuickRedirect, false, "91b0569db80469cd6879615b4a37b010")
                != null) {
            return;
        }
        // A null packet is dropped before its channel id is read.
        if (packet == null) {
            return;
        }
        final WsChannelImpl channel = RecordEncoder.getChannel(packet.getChannelId());
        if (channel != null) {
            channel.forwardMessage(packet);
        }
    }

    @Override
    public void dispatchEvent(final ChannelEvent event, final JSONObject jsonObject) {
        if (PatchProxy.proxy(new Object[]{event, jsonObject}, this, changeQuickRedirect, false,
                "447e215434715d7caffd5cea13670afa") != null) {
            return;
        }
        if (event == null) {
            return;
        }
        final WsChannelImpl channel = RecordEncoder.getChannel(event.channelId);
        if (channel != null) {
            channel.forwardEvent(event, jsonObject);
        }
    }

    @Override
    public void dispatchState(final int chid, final ConnectionState state) {
        // The int id is boxed into an Integer because PatchProxy.proxy takes an Object array.
        if (PatchProxy.proxy(new Object[]{new Integer(chid), state}, this, changeQuickRedirect, false,
                "193616e3b41f91c825072f25f6b6548b") != null) {
            return;
        }
        final WsChannelImpl channel = RecordEncoder.getChannel(chid);
        if (channel != null) {
            channel.onStateChanged(state);
        }
    }

    @Override
    public void dispatchSendResult(final WsPacket packet, final boolean success) {
        // For the same Object array, success is boxed as a Byte: 1 for true and 0 for false.
        if (PatchProxy.proxy(new Object[]{packet, new Byte(success ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect,
                false, "5244e26eb092cad39b3127f2627bf93f") != null) {
            return;
        }
        // notifyCallback hands the result to the callback carried inside the CallbackPacket.
        final WsChannelImpl channel = RecordEncoder.getChannel(packet.getChannelId());
        if (channel != null) {
            channel.notifyCallback(packet, success);
        }
    }
}
