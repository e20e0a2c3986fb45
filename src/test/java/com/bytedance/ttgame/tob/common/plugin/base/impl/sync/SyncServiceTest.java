/*
 * Tests the sync service end to end through RealChannel against a local frontier server and API
 * server. start installs the host, sets ids, points requests and the frontier URL at the servers,
 * caches an access key or none, and runs preInit and init. The test then checks key fetch and
 * caching, listener delivery by msg_type, login and logout reconnecting with new tokens and
 * sending login events, and token expiry on a 513 refusal. waitOnMain polls while running the main
 * looper, and the two private helpers scan what the frontier server recorded.
 */
package com.bytedance.ttgame.tob.common.plugin.base.impl.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.bytedance.common.wschannel.WsChannelSdk;
import com.bytedance.ttgame.tob.common.host.Host;
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;
import com.bytedance.ttgame.tob.common.host.server.ApiServer;
import com.bytedance.ttgame.tob.common.host.server.FrontierServer;
import com.bytedance.ttgame.tob.common.plugin.api.sync.ISyncService;
import com.bytedance.ttgame.tob.common.plugin.api.sync.SyncDataListener;
import com.bytedance.ttgame.tob.common.plugin.main.RealChannel;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;
import kotlin.Unit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import websocket.common.plugin.AppEventType;
import websocket.common.plugin.EventParamKey;
import websocket.common.plugin.MessageHeader;
import websocket.common.plugin.MessageType;
import websocket.common.plugin.ReportRequest;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    /**
     * API keys are issued per did, so tests look up the issued key with this value.
     */
    static final String DID = "7000000000001";

    /** Starts the plug-in through RealChannel against the servers, with an optional cached access key. */
    static ISyncService start(FrontierServer frontier, ApiServer api, String cachedKey) {
        Application app = RuntimeEnvironment.getApplication();
        Host.install(app).config.appId = "3176";
        AppLog.setDid(DID);
        AppLog.setIid("7100000000001");
        Host.redirectTo(api.baseUrl());
        CachedDataUtils.putString(WsChannelSdk.FRONTIER_URL_KEY, frontier.url());
        // A null key means nothing is cached, so init has to fetch a key.
        CachedDataUtils.putString("sync_access_key", cachedKey);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RealChannel channel = new RealChannel();
        // The callbacks only return Unit, because the outcome is checked through the servers.
        channel.preInit(activity, (ok, msg) -> Unit.INSTANCE);
        channel.init(activity, () -> Unit.INSTANCE, (code, msg) -> Unit.INSTANCE);
        return ServiceManager.getService(ISyncService.class);
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    static boolean waitOnMain(BooleanSupplier condition) {
        return FrontierServer.await(() -> {
            // Idles the main looper on each poll so main-thread work can run; the result is false
            // after 10 s.
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        }, 10000);
    }

    private static boolean handshakeWith(FrontierServer frontier, String unionToken) {
        for (Map<String, String> query : frontier.handshakes) {
            // Logout reconnects with an empty union_sdk_token, so passing "" finds that handshake.
            if (unionToken.equals(query.get("union_sdk_token"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the sync client sent a login event carrying this user version and game_uid. */
    private static boolean loginEvent(FrontierServer frontier, String version, String gameUid) {
        return waitOnMain(() -> {
            for (Object message : frontier.received) {
                MessageHeader h = ((ReportRequest) message).header;
                // The AppEvent extra is a little-endian int that must equal Login; the Params
                // extra is JSON text that must contain the game_uid pair.
                if (h.type == MessageType.Event && version.equals(h.version)
                        && h.extras.get(EventParamKey.AppEvent.getValue()).asByteBuffer().order(ByteOrder.LITTLE_ENDIAN).getInt()
                        == AppEventType.Login.getValue()
                        && h.extras.get(EventParamKey.Params.getValue()).utf8().contains("\"game_uid\":\"" + gameUid + "\"")) {
                    return true;
                }
            }
            return false;
        });
    }

    // init fetches and caches the access key, the channel connects with it, and business
    // data of msg_type 1 reaches the registered listeners only; login and logout refresh the
    // channel and reach the sync client; only a connect event with error_code 513 expires the token.
    @Test
    public void syncServiceEndToEnd() throws Exception {
        try (FrontierServer frontier = new FrontierServer(FrontierServer.Protocol.V1);
             ApiServer api = new ApiServer(frontier)) {
            ISyncService sync = start(frontier, api, null);
            BlockingQueue<JSONObject> got = new LinkedBlockingQueue<>();
            List<JSONObject> others = new CopyOnWriteArrayList<>();
            // The lambda is kept in a variable so unregister receives the same instance that was
            // registered.
            SyncDataListener removed = others::add;
            sync.registerSyncDataListener(1, got::add);
            sync.registerSyncDataListener(1, removed);
            sync.registerSyncDataListener(2, others::add);
            sync.unregisterSyncDataListener(1, removed);
            AtomicInteger expired = new AtomicInteger();
            sync.setTokenExpiredListener(expired::incrementAndGet);

            assertTrue(waitOnMain(() -> frontier.openSockets() > 0));
            String key = api.keys.get(DID);
            assertNotNull(key);
            // The first handshake carries the fetched key as frontier_key, and the same key is
            // cached for the next start.
            assertEquals(key, frontier.handshakes.get(0).get("frontier_key"));
            assertEquals(key, CachedDataUtils.getString("sync_access_key"));

            frontier.push(1001, 42, SyncTarget.Device, SyncMode.OneByOne, "{\"msg_type\":2}");
            frontier.push(1001, 42, SyncTarget.Device, SyncMode.OneByOne, "{\"msg_type\":1,\"text\":\"hello\"}");
            assertEquals("hello", got.poll(10, TimeUnit.SECONDS).getString("text"));
            // Neither the unregistered listener nor the key-2 listener received anything.
            assertTrue(others.isEmpty());

            sync.login("union-token", "sdk-token", "player-1");
            // Login reconnects with the union token and sends a login event whose version is the
            // sdk token and whose game_uid is the player.
            assertTrue(waitOnMain(() -> handshakeWith(frontier, "union-token")));
            assertTrue(loginEvent(frontier, "sdk-token", "player-1"));
            sync.logout();
            assertTrue(waitOnMain(() -> handshakeWith(frontier, "")));
            // Logout sends a login event with version "0" and an empty game_uid.
            assertTrue(loginEvent(frontier, "0", ""));

            assertTrue(waitOnMain(() -> frontier.openSockets() > 0));
            // Ordinary reconnects so far have not reported an expired token.
            assertEquals(0, expired.get());
            frontier.refuseHandshakes(513);
            sync.login("union-token-2", "sdk-token", "player-1");
            // The refused reconnect fails with error_code 513, which tells the expiry listener
            // once.
            assertTrue(waitOnMain(() -> expired.get() == 1));
        } finally {
            Host.redirectTo(null);
        }
    }
}
