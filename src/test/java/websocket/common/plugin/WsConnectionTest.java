/*
 * Drives a WsChannel against a local FrontierServer under Robolectric and checks its connection
 * events, reconnect timing and backoff. The listener turns each event into "STATE:error_code" in a
 * queue. event() takes the next entry, then waits for the WS thread to finish its queued work, so
 * any timer it schedules exists before the shadow clock moves. reconnectsAfter() advances that
 * clock to the exact edge of a delay and counts the handshakes the server saw. drop() makes the
 * server close the open socket.
 */
package websocket.common.plugin;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;

import com.bytedance.common.wschannel.WsChannel;
import com.bytedance.common.wschannel.WsChannelSdk;
import com.bytedance.common.wschannel.WsConfig;
import com.bytedance.common.wschannel.WsThreadHandler;
import com.bytedance.common.wschannel.app.AppListener;
import com.bytedance.common.wschannel.model.WsPacket;
import com.bytedance.ttgame.tob.common.host.Host;
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;
import com.bytedance.ttgame.tob.common.host.server.FrontierServer;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class WsConnectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private FrontierServer server;
    private WsChannel channel;

    private WsChannel register(int id) {
        // Keeps the channel in a field so tearDown can unregister it; each test registers its own
        // channel id.
        return channel = WsChannelSdk.registerChannel(app, WsConfig.Builder.create(id).setDeviceId("d").build(), new AppListener() {
            public void onMessage(WsPacket packet) {
            }

            public void onEvent(ChannelEvent event, JSONObject json) {
                // optInt gives 0 when error_code is absent, so a clean connect reads
                // "CONNECTED:0".
                events.add(event.connectionState + ":" + json.optInt("error_code"));
            }
        });
    }

    /** The next event, once the WS thread has finished what it was doing with it (e.g. scheduling a reconnect). */
    private String event() throws InterruptedException {
        // Waits up to 10 s; a null on timeout fails the caller's equality check.
        String event = events.poll(10, TimeUnit.SECONDS);
        CountDownLatch idle = new CountDownLatch(1);
        // The latch is counted down by a task posted to the WS thread behind work already queued
        // there.
        WsThreadHandler.getInstance().post(idle::countDown);
        idle.await(5, TimeUnit.SECONDS);
        return event;
    }

    /** The server drops the open socket. */
    private void drop() throws InterruptedException {
        // Waits up to 5 s for exactly one open socket, closes it with 1001, and expects
        // CONNECT_CLOSED with error code 0.
        assertTrue(FrontierServer.await(() -> server.openSockets() == 1, 5000));
        server.closeSockets(1001, "going away");
        assertEquals("CONNECT_CLOSED:0", event());
    }

    /** Advances the clock by ms - 1 (no new handshake), then by 1 ms (one new handshake). */
    private void reconnectsAfter(long ms) {
        int before = server.handshakes.size();
        // For 5000 this is 4999 ms with no handshake during 300 ms of real waiting, then 1 more ms
        // and exactly one handshake.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms - 1));
        assertFalse("early after " + ms, FrontierServer.await(() -> server.handshakes.size() > before, 300));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue("none after " + ms, FrontierServer.await(() -> server.handshakes.size() == before + 1, 5000));
    }

    @Before
    public void setUp() throws Exception {
        Host.install(app);
        server = new FrontierServer(FrontierServer.Protocol.V2);
        // Points the SDK's cached frontier URL at the local server before any channel registers,
        // so the handshakes the tests count arrive there.
        CachedDataUtils.putString(WsChannelSdk.FRONTIER_URL_KEY, server.url());
    }

    @After
    public void tearDown() throws Exception {
        channel.unregister();
        server.close();
    }

    // An unplanned close reconnects after the first backoff step; a pending reconnect dies with unregister.
    @Test
    public void droppedConnectionReconnectsButNotAfterUnregister() throws Exception {
        register(1);
        assertEquals("CONNECTED:0", event());
        drop();
        reconnectsAfter(5000);
        assertEquals("CONNECTED:0", event());
        drop();
        channel.unregister();
        // Ten minutes is past every backoff step, so seeing no handshake within 300 ms shows that
        // unregister cancelled the pending reconnect.
        int before = server.handshakes.size();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        assertFalse(FrontierServer.await(() -> server.handshakes.size() > before, 300));
    }

    // Each refused handshake reports its HTTP status; retries 5 s apart, then doubling delays up to the cap, reset once connected.
    @Test
    public void refusedHandshakesReportStatusAndBackOffToCap() throws Exception {
        server.refuseHandshakes(513);
        register(2);
        // Three retries wait 5 s, then the delay doubles from 10 s to 160 s; doubling again would
        // give 320 s, so it holds at the 270 s cap.
        for (long delay : new long[]{5000, 5000, 5000, 10000, 20000, 40000, 80000, 160000, 270000, 270000}) {
            assertEquals("CONNECT_FAILED:513", event());
            reconnectsAfter(delay);
        }
        // The handshake made at the end of the loop was already refused, hence one more
        // CONNECT_FAILED and one more retry at the cap.
        server.refuseHandshakes(0);
        assertEquals("CONNECT_FAILED:513", event());
        reconnectsAfter(270000);
        assertEquals("CONNECTED:0", event());
        // A successful connection resets the backoff, so a drop retries after 5 s again.
        drop();
        reconnectsAfter(5000);
        assertEquals("CONNECTED:0", event());
    }

    // Back in the foreground, a dropped connection reconnects at once instead of waiting for its delay.
    @Test
    public void foregroundReturnReconnectsAtOnce() throws Exception {
        register(3);
        assertEquals("CONNECTED:0", event());
        // setup brings the activity to the foreground, and stop sends the app to the background
        // before the drop.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.stop();
        drop();
        int before = server.handshakes.size();
        // Starting the activity must bring a handshake within 5 s of real time without moving the
        // clock.
        activity.start();
        assertTrue(FrontierServer.await(() -> server.handshakes.size() > before, 5000));
        assertEquals("CONNECTED:0", event());
    }
}
