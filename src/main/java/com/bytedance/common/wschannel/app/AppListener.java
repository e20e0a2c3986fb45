package com.bytedance.common.wschannel.app;

import com.bytedance.common.wschannel.model.WsPacket;

import org.json.JSONObject;

import websocket.common.plugin.ChannelEvent;

/**
 * The app's listener of one channel: received packets and connect events (the JSON carries
 * "error_code").
 */
public interface AppListener {

    void onMessage(WsPacket packet);

    void onEvent(ChannelEvent event, JSONObject json);
}
