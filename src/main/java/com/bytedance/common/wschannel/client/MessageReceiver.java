/*
 * Turns one websocket connection's callbacks into news about a single channel id. Open, close and
 * failure become ChannelEvents with an "error_code" JSON. Raw state ints become ConnectionState
 * values, and incoming frames are decoded into packets stamped with the channel id. Every result
 * goes to the ChannelListener given at construction, which all channels share; besides the id and
 * listener the receiver keeps no state.
 */
package com.bytedance.common.wschannel.client;

import com.bytedance.common.wschannel.model.ConnectionState;
import com.bytedance.common.wschannel.model.WsPacket;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Response;
import websocket.common.plugin.ChannelEvent;
import websocket.common.plugin.CodecHolder;
import websocket.common.plugin.Logger;
import websocket.common.plugin.WsChannel;
import websocket.common.plugin.WsConstants;

/**
 * Receives one channel's connection news on the WS thread and hands it on as packets, states and
 * connect events to the ChannelListener.
 */
public final class MessageReceiver implements WsChannel.Callback {

    /**
     * Hears every channel's packets, events, states and send results.
     */
    public interface ChannelListener {
        void onStatusText(String text, boolean complete);

        void dispatchMessage(WsPacket packet);

        void dispatchEvent(ChannelEvent event, JSONObject json);

        void dispatchState(int channelId, ConnectionState state);

        void dispatchSendResult(WsPacket packet, boolean success);
    }

    private final int channelId;
    private final ChannelListener listener;

    MessageReceiver(int channelId, ChannelListener listener) {
        this.channelId = channelId;
        this.listener = listener;
    }

    @Override
    public void onOpen(Response response) {
        // The reported URL is the request URL with its whole query string removed, so handshake
        // parameters such as device_id never appear in the event; the error code here is always
        // OK.
        dispatchEvent(ConnectionState.CONNECTED, response.request().url().newBuilder().query(null).build().toString(), WsConstants.ResultCode.OK);
    }

    @Override
    public void onClosed(String url, int code, String reason) {
        dispatchEvent(ConnectionState.CONNECT_CLOSED, url, WsConstants.ResultCode.OK);
    }

    /**
     * errorCode is the handshake's HTTP status (e.g. 513 for an expired token), or -1 without one.
     */
    @Override
    public void onFailed(String url, int errorCode) {
        dispatchEvent(ConnectionState.CONNECT_FAILED, url, errorCode);
    }

    @Override
    public void onStateChanged(int state) {
        // Only states with a mapping are passed on; for any other value toConnectionState returns
        // null and the change is dropped.
        ConnectionState connectionState = toConnectionState(state);
        if (connectionState != null) {
            listener.dispatchState(channelId, connectionState);
        }
    }

    @Override
    public void onMessage(byte[] data) {
        WsPacket packet;
        try {
            // A frame that fails to decode is logged and dropped: the listener gets neither a
            // packet nor an event for it.
            packet = CodecHolder.getCodec().decode(data);
        } catch (IOException e) {
            Logger.e("ws frame not decoded: " + e);
            return;
        }
        // decode is given only the bytes, so the channel id is stamped here before dispatch;
        // without it every received packet would carry channel 0.
        packet.setChannelId(channelId);
        listener.dispatchMessage(packet);
    }

    private void dispatchEvent(ConnectionState state, String url, int errorCode) {
        listener.dispatchEvent(new ChannelEvent(channelId, state, url),
                new JSONObject(Collections.singletonMap("error_code", errorCode)));
    }

    /**
     * Idle and pending are not reported.
     */
    private static ConnectionState toConnectionState(int state) {
        switch (state) {
            // A first attempt and a reconnect both reach the app as CONNECTING.
            case WsConstants.STATE_CONNECTING:
            case WsConstants.STATE_RECONNECTING:
                return ConnectionState.CONNECTING;
            case WsConstants.STATE_OPEN:
                return ConnectionState.CONNECTED;
            case WsConstants.STATE_FAILED:
                return ConnectionState.CONNECT_FAILED;
            case WsConstants.STATE_CLOSED:
                return ConnectionState.CONNECT_CLOSED;
            default:
                return null;
        }
    }
}
