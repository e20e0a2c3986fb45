/*
 * Implements one channel, keyed by the channel id in its WsConfig, on top of a WsClient. Outgoing
 * packets are wrapped in CallbackPacket before they go to the client. MessageRouter later looks
 * this channel up and calls forwardMessage, forwardEvent, onStateChanged and notifyCallback, which
 * pass traffic to the AppListener, track the connection state and run send callbacks. The
 * unregistered flag ties these paths together: once it is set, updateConfig and send stop reaching
 * the client, and a later CONNECT_CLOSED removes the channel from RecordEncoder.
 */
package com.bytedance.common.wschannel;

import android.content.Context;

import com.bytedance.common.wschannel.app.AppListener;
import com.bytedance.common.wschannel.client.WsClient;
import com.bytedance.common.wschannel.model.ChannelConfig;
import com.bytedance.common.wschannel.model.WsPacket;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import websocket.common.plugin.ChannelEvent;
import com.bytedance.common.wschannel.model.ConnectionState;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class WsChannelImpl implements WsChannel {
	public static ChangeQuickRedirect changeQuickRedirect;

	private final Context mContext;
	private final WsClient client;
	private WsConfig config;
	private final AppListener appListener;

	/**
	 * Derived from config by RecordEncoder.toChannelConfig and replaced together with it in
	 * updateConfig, so the two stay in step.
	 */
	private ChannelConfig channelConfig;

	/**
	 * Set only by unregister and never cleared in this class, so an unregistered instance stays
	 * unusable.
	 */
	private AtomicBoolean unregistered = new AtomicBoolean(false);
	/**
	 * Volatile so isConnected sees the latest state written by onStateChanged or updateConfig. It
	 * is null until the first state arrives, so isConnected is false until then.
	 */
	private volatile ConnectionState connectionState;

	WsChannelImpl(Context context, WsClient client, WsConfig config, AppListener listener) {
		Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
				"jaldalix.plugin.common.androidx");
		WsClient wrappedClient = (WsClient) ZeusTransformUtils.wrapperContextForParams(client, WsClient.class,
				"jaldalix.plugin.common.androidx");
		AppListener wrappedListener = (AppListener) ZeusTransformUtils.wrapperContextForParams(listener,
				AppListener.class, "jaldalix.plugin.common.androidx");
		mContext = ZeusTransformUtils.wrapperContext(wrappedContext, "jaldalix.plugin.common.androidx");
		this.client = wrappedClient;
		this.config = config;
		this.appListener = wrappedListener;
		channelConfig = RecordEncoder.toChannelConfig(config);
	}

	@Override
	public int getChannelId() {
		return config.channelId;
	}

	@Override
	public void unregister() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "6aef52896c4eb21b6faf3a0fefe11e91")
				!= null) {
			return;
		}
		// The flag is set before the client unregisters; RecordEncoder drops this channel only
		// when a later CONNECT_CLOSED state arrives.
		unregistered.set(true);
		client.unregisterChannel(mContext, config.channelId);
	}

	@Override
	public void updateConfig(final WsConfig wsConfig) {
		if (PatchProxy.proxy(new Object[]{wsConfig}, this, changeQuickRedirect, false,
				"186e1dbbbcf68e214a0629b75c610e57") != null) {
			return;
		}
		// A null config, or one for a different channel id, is rejected; the id can't be changed
		// through an update.
		if (wsConfig == null || wsConfig.channelId != config.channelId) {
			throw new IllegalArgumentException("channelId isn't the same");
		}
		// After unregister the update is dropped silently and the old config stays in place.
		if (unregistered.get()) {
			return;
		}
		config = wsConfig;
		channelConfig = RecordEncoder.toChannelConfig(wsConfig);
		// The update reconnects with the new params: not connected until CONNECTED arrives again.
		connectionState = ConnectionState.CONNECTING;
		client.updateChannel(mContext, channelConfig);
	}

	@Override
	public boolean isConnected() {
		return connectionState == ConnectionState.CONNECTED;
	}

	@Override
	public void send(WsPacket packet, SendCallback callback) {
		if (PatchProxy.proxy(new Object[]{packet, callback}, this, changeQuickRedirect, false,
				"58b2a1873a775bd1505846ca07a04317") != null) {
			return;
		}
		SendCallback wrappedCallback = (SendCallback) ZeusTransformUtils.wrapperContextForParams(callback,
				SendCallback.class, "jaldalix.plugin.common.androidx");
		// A channel id mismatch throws before the unregistered check, so it is reported even after
		// unregister.
		if (packet.getChannelId() != config.channelId) {
			throw new IllegalArgumentException("channelId isn't the same");
		}
		// After unregister the packet is never sent, and the callback, if there is one, gets an
		// immediate failure.
		if (unregistered.get()) {
			if (wrappedCallback != null) {
				wrappedCallback.onResult(packet, false);
			}
			return;
		}
		// The callback rides along in the CallbackPacket so that notifyCallback can recover it
		// when the client reports the result.
		client.sendPacket(mContext, new CallbackPacket(packet, wrappedCallback));
	}

	boolean isUnregistered() {
		return unregistered.get();
	}

	void register() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "cccd17e88a1b964cfa3d52e56a301570")
				!= null) {
			return;
		}
		client.registerChannel(mContext, channelConfig);
	}

	void forwardMessage(WsPacket packet) {
		if (PatchProxy.proxy(new Object[]{packet}, this, changeQuickRedirect, false,
				"fdb5a304762dc04bd1a6aa5eefc69382") != null) {
			return;
		}
		if (appListener != null) {
			appListener.onMessage(packet);
		}
	}

	void forwardEvent(ChannelEvent event, JSONObject jsonObject) {
		if (PatchProxy.proxy(new Object[]{event, jsonObject}, this, changeQuickRedirect, false,
				"a03080fec66dbbb4046e2c519293eb34") != null) {
			return;
		}
		if (appListener != null) {
			appListener.onEvent(event, jsonObject);
		}
	}

	void onStateChanged(final ConnectionState state) {
		if (PatchProxy.proxy(new Object[]{state}, this, changeQuickRedirect, false,
				"ed08ee9790dd522e1b52df753ad28b85") != null) {
			return;
		}
		this.connectionState = state;
		// Removal waits for CONNECT_CLOSED after unregister, so the router can still deliver that
		// final state here. A close without unregister keeps the channel registered.
		if (state == ConnectionState.CONNECT_CLOSED) {
			if (unregistered.get()) {
				RecordEncoder.removeChannel(getChannelId());
			}
		}
	}

	void notifyCallback(WsPacket packet, boolean success) {
		if (PatchProxy.proxy(new Object[]{packet, new Byte(success ? (byte) 1 : (byte) 0)}, this,
				changeQuickRedirect, false, "f31cc3321f27dff63c1a954d7ede6fe3") != null) {
			return;
		}
		// Results for other packet types are ignored. The callback receives the original packet,
		// not the wrapper: send(p, cb) later yields cb.onResult(p, success).
		if (ZeusTransformUtils.instanceOf(packet, CallbackPacket.class)) {
			WsPacket originalPacket = ((CallbackPacket) ZeusTransformUtils.preCheckCast(packet, CallbackPacket.class,
					"jaldalix.plugin.common.androidx")).getPacket();
			SendCallback cb = ((CallbackPacket) ZeusTransformUtils.preCheckCast(packet, CallbackPacket.class,
					"jaldalix.plugin.common.androidx")).getCallback();
			if (cb != null) {
				cb.onResult(originalPacket, success);
			}
		}
	}
}
