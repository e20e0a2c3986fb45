/*
 * Runs the plug-in start-up the way a host would, against a local frontier server and API server,
 * and prints each step's result instead of asserting. It sets app id, did and iid, redirects host
 * requests to the API server, then creates PluginApplication and hands it to RealChannel before
 * preInit and init. Next it waits for the sync channel to connect, logs in, pushes one business
 * message and lists the reports the client sent. Last, it triggers a settings update and prints
 * the AB version. The servers are closed by try-with-resources, and the redirect is cleared at the
 * end.
 */
package com.bytedance.ttgame.tob.common;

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
import com.bytedance.ttgame.tob.common.plugin.api.abtest.IABTestService;
import com.bytedance.ttgame.tob.common.plugin.api.sync.ISyncService;
import com.bytedance.ttgame.tob.common.plugin.main.RealChannel;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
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
import websocket.common.plugin.MessageHeader;
import websocket.common.plugin.ReportRequest;

/**
 * Plays the host's part: starts the plug-in through PluginApplication and RealChannel with the
 * stand-in host and servers, and prints what happens. Run it with
 * mvn -B test -Dtest=PluginStartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PluginStartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The install returns the host data; its app id is set before the plug-in reads it.
        Host.CoreData host = Host.install(app);
        host.config.appId = "3176";
        AppLog.setDid("7000000000001");
        AppLog.setIid("7100000000001");
        // The API server is given the frontier server, and both are closed when the block ends.
        try (FrontierServer frontier = new FrontierServer(FrontierServer.Protocol.V1);
             ApiServer api = new ApiServer(frontier)) {
            // Sends host API requests to the local server until the redirect is cleared at the
            // end.
            Host.redirectTo(api.baseUrl());
            CachedDataUtils.putString(WsChannelSdk.FRONTIER_URL_KEY, frontier.url());
            Map<String, Object> settings = new LinkedHashMap<>();
            settings.put("sync_enabled", true);
            Map<String, Object> abVersions = new LinkedHashMap<>();
            abVersions.put("exp_login", 12);
            abVersions.put("exp_shop", 7);
            // The AB values are added in order, so they read "12,7" when joined later.
            api.setSettings(settings, abVersions);

            PluginApplication plugin = new PluginApplication();
            // attachBaseContext must come before onCreate, and both come before RealChannel
            // receives the plug-in.
            plugin.attachBaseContext(app);
            plugin.onCreate();
            RealChannel channel = new RealChannel();
            channel.onPrepareSuccess(plugin);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The error text is appended only when the callback passes one.
            channel.preInit(activity, (ok, error) -> print("preInit -> " + ok + (error == null ? "" : " " + error)));
            channel.init(activity, () -> print("init -> success"), (code, error) -> print("init -> error " + code + " " + error));
            print("channel version: " + channel.getChannelVersion());
            print("common params: " + channel.getNetUtils().addCommonParams("https://api.example/game/v1?x=1", true,
                    new HashMap<>(Collections.singletonMap("scene", "start"))));

            ISyncService sync = ServiceManager.getService(ISyncService.class);
            BlockingQueue<JSONObject> messages = new LinkedBlockingQueue<>();
            sync.registerSyncDataListener(1, messages::add);
            // Runs the main looper until the frontier server has an open socket, for up to 10 s.
            waitOnMain(() -> frontier.openSockets() > 0);
            print("access key issued: " + api.keys);
            print("frontier handshake: " + frontier.handshakes);
            sync.login("union-token", "sdk-token", "player-1");
            // Pushes a msg_type 1 payload with sync id 42; the listener registered for key 1
            // should receive it.
            frontier.push(1001, 42, SyncTarget.Device, SyncMode.OneByOne, "{\"msg_type\":1,\"text\":\"hello\"}");
            print("listener got: " + messages.poll(10, TimeUnit.SECONDS));
            // The null check comes before the comparison, because syncId is unboxed when compared
            // with 42.
            frontier.awaitReceived(ReportRequest.class, r -> r.header.syncId != null && r.header.syncId == 42, 5000);
            Set<String> sent = new LinkedHashSet<>();
            // Every received message is cast to ReportRequest; the LinkedHashSet keeps first-seen
            // order and drops repeated type/bucket/sync-id triples.
            for (Object message : frontier.received) {
                MessageHeader header = ((ReportRequest) message).header;
                sent.add(header.type + "/" + header.business + "/" + header.syncId);
            }
            print("client sent (type/bucket/sync id): " + sent);

            IABTestService abTest = ServiceManager.getService(IABTestService.class);
            CountDownLatch told = new CountDownLatch(1);
            abTest.registerListener(told::countDown);
            abTest.updateSettings();
            // await returns false if the listener was not told within 10 s.
            print("settings listener told: " + told.await(10, TimeUnit.SECONDS)
                    + ", AB version: " + AppLog.getExternalAbVersion());
            Host.redirectTo(null);
        }
    }

    /**
     * Returns Unit so it can be the result of the Kotlin-typed callbacks above.
     */
    private static Unit print(String line) {
        System.out.println("[example] " + line);
        return Unit.INSTANCE;
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    private static void waitOnMain(BooleanSupplier condition) {
        FrontierServer.await(() -> {
            // Idling the main looper before each check lets main-thread work posted by the plug-in
            // run while the condition is polled.
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        }, 10000);
    }
}
