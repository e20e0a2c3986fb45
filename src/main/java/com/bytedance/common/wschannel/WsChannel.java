/*
 * Per-channel API to configure a channel, send with a result callback, check its connection and
 * unregister it.
 */
package com.bytedance.common.wschannel;

import com.bytedance.common.wschannel.model.WsPacket;

public interface WsChannel {

	int getChannelId();

	void updateConfig(WsConfig config);

	void send(WsPacket packet, SendCallback callback);

	boolean isConnected();

	void unregister();

}
