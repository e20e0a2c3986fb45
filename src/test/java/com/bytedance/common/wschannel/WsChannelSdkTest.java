/*
 * Checks the WebSocket channel SDK against a local FrontierServer: registering, connecting,
 * sending, receiving, reconfiguring, routing by channel id and unregistering. Each test registers
 * channels whose listeners and send callbacks write into blocking queues, and the test thread
 * reads them one at a time with a timeout. Every callback also checks that it runs on the
 * WsThreadHandler looper's thread, and a callback on another thread records a value that makes the
 * assertion fail. setUp points the SDK at a fresh server through the cached frontier URL, and
 * tearDown closes that server.
 */
package com.bytedance.common.wschannel;

import static org.junit.Assert.*;

import android.app.Application;

import com.bytedance.common.wschannel.app.AppListener;
import com.bytedance.common.wschannel.model.WsPacket;
import com.bytedance.ttgame.tob.common.host.Host;
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;
import com.bytedance.ttgame.tob.common.host.server.FrontierServer;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import websocket.common.plugin.ChannelEvent;
import websocket.common.plugin.Ctrl;
import websocket.common.plugin.SyncMessage;
import websocket.common.plugin.SyncHeader;
import websocket.common.plugin.Version;

@RunWith(RobolectricTestRunner.class)
public class WsChannelSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Events arrive as strings such as "5:CONNECTED:0", in the order the SDK reports them.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Holds received packets; a packet delivered off the WS thread is replaced by an empty
     * WsPacket, so the channel-id checks fail.
     */
    private final BlockingQueue<WsPacket> got = new LinkedBlockingQueue<>();
    /**
     * Holds send results: a Boolean when the callback is right, or a marker string otherwise.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private FrontierServer server;

    /** Hears one channel: "<channel>:<state>:<error_code>" events; wrong-thread calls are recorded as such. */
    private AppListener listener() {
        return new AppListener() {
            public void onMessage(WsPacket packet) {
                got.add(onWsThread() ? packet : new WsPacket());
            }

            public void onEvent(ChannelEvent event, JSONObject json) {
                // optInt gives 0 when the JSON has no error_code, which is why successful events
                // end in ":0"; a refused handshake gives e.g. "6:CONNECT_FAILED:513".
                events.add(event.channelId + ":" + event.connectionState + ":" + json.optInt("error_code")
                        + (onWsThread() ? "" : ":wrong thread"));
            }
        };
    }

    private static boolean onWsThread() {
        // Compares the current thread with the thread of the WS handler's looper, the one thread
        // callbacks are expected on.
        return Thread.currentThread() == WsThreadHandler.getInstance().getHandler().getLooper().getThread();
    }

    private static byte[] message(String did) {
        // Builds a version-2 sync message whose header carries the given did and encodes it to
        // bytes, so the server can decode it and match it on header.did.
        return new SyncMessage.SyncMessageBuilder().setHeader(new SyncHeader(Version.V2, "0", did, 1L, Ctrl.Default,
                Collections.emptyMap())).build().encode();
    }

    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        // Returns null after 10 s rather than blocking, so a missing callback fails the assertion
        // instead of hanging the test.
        return queue.poll(10, TimeUnit.SECONDS);
    }

    private void send(WsChannel channel, WsPacket packet) {
        // Records ok only when the callback gets back this same packet instance on the WS thread;
        // anything else records a string, and assertEquals(true/false, ...) then fails.
        channel.send(packet, (p, ok) -> results.add(p == packet && onWsThread() ? ok : "other packet or thread"));
    }

    @Before
    public void setUp() throws Exception {
        // The host must be installed before anything reads the cache.
        Host.install(app);
        server = new FrontierServer(FrontierServer.Protocol.V2);
        // Caching the server URL under FRONTIER_URL_KEY makes the SDK connect to this local
        // server.
        CachedDataUtils.putString(WsChannelSdk.FRONTIER_URL_KEY, server.url());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    // Register, connect event, send with a callback, a pushed packet, unregister: all on the WS thread.
    @Test
    public void channelConnectsSendsReceivesAndUnregisters() throws Exception {
        WsChannel channel = WsChannelSdk.registerChannel(app, WsConfig.Builder.create(5).setDeviceId("d1")
                .setAppId(7).setSdkVersion("2.0").addParam("k", "v").build(), listener());
        assertEquals("5:CONNECTED:0", next(events));
        // The handshake query holds the configured values in order, with the extra param "k" last.
        assertEquals("{device_id=d1, app_id=7, sdk_version=2.0, k=v}", server.handshakes.get(0).toString());
        assertTrue(channel.isConnected());
        send(channel, WsPacket.Builder.create(5).setService(20032).setMethod(1).setPayload(message("d1")).build());
        assertEquals(true, next(results));
        // Confirms the payload reached the server intact: it decodes as a SyncMessage carrying did
        // "d1".
        assertNotNull(server.awaitReceived(SyncMessage.class, m -> "d1".equals(m.header.did), 5000));
        server.push(3, 9, SyncTarget.Device, SyncMode.OneByOne, "hello");
        // With only channel 5 registered, the pushed message must come back on channel 5.
        WsPacket packet = next(got);
        assertEquals(5, packet.getChannelId());
        assertEquals("hello", SyncMessage.ADAPTER.decode(packet.getPayload()).entries.get(0).data.utf8());

        channel.unregister();
        // Polls until the socket is closed on both ends, for up to 5 s.
        assertTrue(FrontierServer.await(() -> !channel.isConnected() && server.openSockets() == 0, 5000));
        // This callback skips the thread and identity checks, since only the false result after
        // unregister matters here.
        channel.send(WsPacket.Builder.create(5).setPayload(message("d1")).build(), (p, ok) -> results.add(ok));
        assertEquals(false, next(results));
    }

    // updateConfig reconnects with the new parameters (at once, also after a refusal); registering the live id again updates the same handle; sends fail while not open.
    @Test
    public void configUpdatesReconnectWithNewParams() throws Exception {
        WsChannel channel = WsChannelSdk.registerChannel(app, WsConfig.Builder.create(6).setDeviceId("d1").build(), listener());
        assertEquals("6:CONNECTED:0", next(events));
        channel.updateConfig(WsConfig.Builder.create(6).setDeviceId("d2").build());
        // Each config change closes the socket first and then reconnects, giving CLOSED then
        // CONNECTED.
        assertEquals("6:CONNECT_CLOSED:0", next(events));
        assertEquals("6:CONNECTED:0", next(events));
        // Registering id 6 while it is live returns the same handle and applies the new config
        // like updateConfig.
        assertSame(channel, WsChannelSdk.registerChannel(app, WsConfig.Builder.create(6).setDeviceId("d3").build(), listener()));
        assertEquals("6:CONNECT_CLOSED:0", next(events));
        assertEquals("6:CONNECTED:0", next(events));
        assertTrue(FrontierServer.await(() -> server.openSockets() == 1, 5000));
        // From here the server refuses handshakes with code 513, which reaches the listener as the
        // event's error_code.
        server.refuseHandshakes(513);
        channel.updateConfig(WsConfig.Builder.create(6).setDeviceId("d4").build());
        assertEquals("6:CONNECT_CLOSED:0", next(events));
        assertEquals("6:CONNECT_FAILED:513", next(events));
        send(channel, WsPacket.Builder.create(6).setPayload(message("d4")).build());
        // Sending while the channel is not open reports false through the callback.
        assertEquals(false, next(results));
        server.refuseHandshakes(0);
        channel.updateConfig(WsConfig.Builder.create(6).setDeviceId("d5").build());
        assertEquals("6:CONNECTED:0", next(events));
        // One handshake per config, d1 to d5, shows that each update reconnected, including the
        // one after the refusal.
        assertEquals("[{device_id=d1}, {device_id=d2}, {device_id=d3}, {device_id=d4}, {device_id=d5}]",
                server.handshakes.toString());
    }

    // Packets and send results go to the channel of their id; one channel's unregister leaves the other working.
    @Test
    public void routerDeliversByChannelId() throws Exception {
        WsChannel a = WsChannelSdk.registerChannel(app, WsConfig.Builder.create(11).build(), listener());
        WsChannel b = WsChannelSdk.registerChannel(app, WsConfig.Builder.create(12).build(), listener());
        // The two channels connect in no fixed order, so the test polls for both instead of
        // reading events.
        assertTrue(FrontierServer.await(() -> a.isConnected() && b.isConnected() && server.openSockets() == 2, 10000));
        server.push(3, 9, SyncTarget.Device, SyncMode.OneByOne, "x");
        // Each channel gets its own copy of the push in either order; 11 + 12 = 23 checks that
        // both ids arrived without depending on order.
        assertEquals(23, next(got).getChannelId() + next(got).getChannelId());
        a.unregister();
        assertTrue(FrontierServer.await(() -> server.openSockets() == 1, 5000));
        server.push(3, 9, SyncTarget.Device, SyncMode.OneByOne, "y");
        // After a is unregistered, only channel 12 still receives.
        assertEquals(12, next(got).getChannelId());
        send(b, WsPacket.Builder.create(12).setPayload(message("d")).build());
        assertEquals(true, next(results));
    }

    // After unregister the id registers again, from the test thread and on the WS thread, as a new channel that connects and hears its events; the old channel's CONNECT_CLOSED leaves it bound.
    @Test
    public void unregisteredIdRegistersAgain() throws Exception {
        WsChannel old = WsChannelSdk.registerChannel(app, WsConfig.Builder.create(21).build(), listener());
        assertEquals("21:CONNECTED:0", next(events));
        old.unregister();
        WsChannel again = WsChannelSdk.registerChannel(app, WsConfig.Builder.create(21).build(), listener());
        assertNotSame(old, again);
        assertEquals("21:CONNECTED:0", next(events));
        BlockingQueue<WsChannel> onWsThread = new LinkedBlockingQueue<>();
        // Unregistering and registering again inside one task on the WS thread checks that the new
        // registration is not undone by the old channel's close.
        WsThreadHandler.getInstance().post(() -> {
            again.unregister();
            onWsThread.add(WsChannelSdk.registerChannel(app, WsConfig.Builder.create(21).build(), listener()));
        });
        WsChannel third = next(onWsThread);
        assertNotSame(again, third);
        assertEquals("21:CONNECTED:0", next(events));
        assertTrue(third.isConnected());
        // The lookup by id 21 returns the newest channel, not an older one.
        assertSame(third, RecordEncoder.getChannel(21));
        send(third, WsPacket.Builder.create(21).setPayload(message("d")).build());
        assertEquals(true, next(results));
        third.unregister();
        // After the last unregister the lookup for id 21 becomes empty.
        assertTrue(FrontierServer.await(() -> RecordEncoder.getChannel(21) == null, 5000));
    }
}
