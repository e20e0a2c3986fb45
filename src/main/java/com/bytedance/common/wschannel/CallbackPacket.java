/*
 * Wraps an outgoing WsPacket together with the SendCallback that should hear its send result, so
 * the callback travels with the packet through the client and can be recovered when the result
 * comes back.
 */
package com.bytedance.common.wschannel;

import com.bytedance.common.wschannel.model.WsPacket;
import com.meituan.robust.ChangeQuickRedirect;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * 自带回调的包裹
 */
public final class CallbackPacket extends WsPacket {
	public static ChangeQuickRedirect changeQuickRedirect;

	private final WsPacket packet;
	private final SendCallback callback;

	CallbackPacket(WsPacket packet, SendCallback callback) {
		super(packet);
		this.packet = packet;
		this.callback = (SendCallback) ZeusTransformUtils.wrapperContextForParams(callback, SendCallback.class,
				"jaldalix.plugin.common.androidx");
	}

	WsPacket getPacket() {
		return packet;
	}

	public SendCallback getCallback() {
		return callback;
	}
}
