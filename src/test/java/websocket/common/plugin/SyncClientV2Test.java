/*
 * Drives the V2 sync client end to end under Robolectric. Each test pushes encoded server messages
 * in through the harness helpers. It then reads what the client sent from the harness's sent queue
 * or all list, and what each business received from its listener queue. The client is started only
 * once, so its static state and the harness queues carry over from test to test. For that reason
 * each test uses its own business ids and finds its messages by ctrl and sync id, skipping older
 * ones. Time is moved with the shadow clock and looper, and stored data is queried through
 * offMain.
 */
package websocket.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bytedance.common.wschannel.model.ConnectionState;
import com.bytedance.ttgame.tob.common.host.Host;
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.AppLifecycleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jaldalix.common.plugin.SettingsManager;
import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.DataType;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class SyncClientV2Test extends SyncV2Harness {

    /**
     * Runs before every test but starts the client only while hasInit is false. All tests
     * therefore share one client and the listeners it captured into the harness's static fields.
     */
    @Before
    public void setUp() {
        if (!ByteSyncClient.hasInit()) {
            startClient();
        }
    }

    // start reports Startup and a heartbeat; data reaches the business and is acked.
    @Test
    public void startupHeartbeatAndDataDeliveredAndAcked() throws Exception {
        // event scans the whole all list rather than draining sent, so it finds the Startup event
        // even after earlier tests consumed the queue. A null uid accepts any user version.
        assertEquals(DID, event(AppEventType.Startup, null).header.did);
        assertNotNull(event(AppEventType.SyncHeartbeat, null));
        // register returns the queue its listener fills. Each packet is read with take as
        // "cursor:data".
        BlockingQueue<SettingsHolder.SettingsPacket> got = register(101);
        data(101, 1, "a");
        assertEquals("1:a", take(got));
        // entry uses the business id as the sync id, so "101:1" means the next Ack naming sync id
        // 101 acknowledged cursor 1.
        assertEquals("101:1", entries(Ctrl.Ack, "101"));
    }

    // A resent entry is not delivered again; snapshot increments merge (also into the stored one), delivered once.
    @Test
    public void resentEntryOnceAndSnapshotMerged() throws Exception {
        BlockingQueue<SettingsHolder.SettingsPacket> got = register(102);
        data(102, 1, "x");
        assertEquals("1:x", take(got));
        // Resends cursor 1 before sending cursor 2. If the duplicate were delivered, the next take
        // would return "1:x" instead of "2:y".
        data(102, 1, "x");
        data(102, 2, "y");
        assertEquals("2:y", take(got));
        // Pushes a Full snapshot at cursor 1 and an Increment at cursor 2 for business 103 before
        // it is registered, so both must be kept in storage.
        push(Ctrl.Default, DID, null, Collections.emptyMap(),
                entry(103, 1, SyncMode.Snapshot, DataType.Full, "{\"a\":1}"),
                entry(103, 2, SyncMode.Snapshot, DataType.Increment, "{\"b\":2}"));
        BlockingQueue<SettingsHolder.SettingsPacket> snap = new LinkedBlockingQueue<>();
        // Registering after the push yields one delivery of the stored snapshot, with the
        // increment already merged in. {"a":1} plus {"b":2} arrives as cursor 2 with
        // {"a":1,"b":2}.
        Session session = ByteSyncClient.register(103, snap::add);
        assertEquals("2:{\"a\":1,\"b\":2}", take(snap));
        // A later increment merges onto the merged value, giving cursor 3 with all three keys.
        push(Ctrl.Default, DID, null, Collections.emptyMap(), entry(103, 3, SyncMode.Snapshot, DataType.Increment, "{\"c\":3}"));
        assertEquals("3:{\"a\":1,\"b\":2,\"c\":3}", take(snap));
        // The 300 ms wait shows no second snapshot delivery follows. The short poll on got shows
        // business 102 received nothing from 103's pushes.
        assertNull(snap.poll(300, TimeUnit.MILLISECONDS));
        assertNull(got.poll(1, TimeUnit.MILLISECONDS));
        // queryDeviceData runs on a worker thread through offMain. The stored copy must hold the
        // merged value too, not only the delivered one.
        assertEquals("{\"a\":1,\"b\":2,\"c\":3}", new String(offMain(() -> session.queryDeviceData(103)).data));
    }

    // Subscribe and unsubscribe go out with their topic; the receipts' codes decide the callbacks.
    @Test
    public void topicCallbacksFollowTheReceipts() throws Exception {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        // Records "ok" on success, or the code followed by the message on failure. Code 5 with
        // "denied" therefore becomes "5denied".
        ResultCallback<Void> callback = new ResultCallback<Void>() {
            public void onSuccess(Void result) { results.add("ok"); }
            public void onFailure(int code, String message) { results.add(code + message); }
        };
        ByteSyncClient.subscribe(new Topic("news"), callback);
        assertEquals("news", next(Ctrl.Subscribe).topic);
        ByteSyncClient.unsubscribe(new Topic("news"), callback);
        assertEquals("news", next(Ctrl.Unsubscribe).topic);
        // A receipt for a different topic must not resolve anything, because the first result
        // polled has to be "ok".
        push(Ctrl.Receipt, DID, "other", Collections.emptyMap());
        // code builds the ResponseCode and ResponseMsg infos. Code 0 is expected to end in
        // onSuccess.
        push(Ctrl.Receipt, DID, "news", code(0, ""));
        assertEquals("ok", results.poll(10, TimeUnit.SECONDS));
        // The second receipt for news carries a non-zero code and is expected to end in onFailure.
        // The test expects one callback result for each of the two receipts.
        push(Ctrl.Receipt, DID, "news", code(5, "denied"));
        assertEquals("5denied", results.poll(10, TimeUnit.SECONDS));
        // A third result must not arrive within 300 ms.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
    }

    // A payload is uploaded until the server's receipt deletes it.
    @Test
    public void uploadIsDeletedByItsReceipt() throws Exception {
        // Uses an empty listener, because only the upload side of the session is under test.
        Session session = ByteSyncClient.register(104, p -> { });
        session.sendPayload(9, "p1".getBytes());
        // next skips other traffic until the first Upload. Its first entry carries business,
        // cursor and payload, e.g. "104:9:p1".
        SyncEntry upload = next(Ctrl.Upload).entries.get(0);
        assertEquals("104:9:p1", upload.business + ":" + upload.cursor + ":" + upload.data.utf8());
        // The receipt echoes only the upload's syncId. The test expects this alone to remove the
        // pending payload.
        push(Ctrl.Receipt, DID, null, Collections.emptyMap(), new SyncEntry(upload.syncId, null, null, null));
        session.sendPayload(10, "p2".getBytes());
        SyncMessage next = next(Ctrl.Upload);
        // A single entry holding p2 shows p1 left the upload queue after its receipt. Otherwise it
        // would be resent alongside p2.
        assertEquals(1, next.entries.size());
        assertEquals("p2", next.entries.get(0).data.utf8());
    }

    // Socket down: polls over HTTP (host + /v2/sync), the answer delivered and acked; reconnected: heartbeat again.
    @Test
    public void pollGoesOverHttpWhileTheSocketIsDown() throws Exception {
        BlockingQueue<SettingsHolder.SettingsPacket> got = register(105);
        // Delivers cursor 1 over the socket first, so the later HTTP poll has a stored cursor to
        // report.
        data(105, 1, "w");
        assertEquals("1:w", take(got));
        // The canned HTTP answer is an encoded V2 message carrying cursor 2 of business 105 as
        // OneByOne Full data.
        byte[] answer = CODEC.encode(new SyncMessage.SyncMessageBuilder().setHeader(new SyncHeader(Version.V2, "0", DID, 1L,
                Ctrl.Default, Collections.emptyMap())).setEntries(Collections.singletonList(
                entry(105, 2, SyncMode.OneByOne, DataType.Full, "h"))).build());
        BlockingQueue<String> posted = new LinkedBlockingQueue<>();
        MockWebServer server = new MockWebServer();
        // Records "ctrl:cursor" for every 105 entry in any posted body. Only a Poll sent to
        // /v2/sync gets the canned answer; every other request gets an empty response.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                SyncMessage m = CODEC.decode(request.getBody().readByteArray());
                m.entries.stream().filter(e -> "105".equals(e.syncId)).forEach(e -> posted.add(m.header.ctrl + ":" + e.cursor));
                boolean poll = m.header.ctrl == Ctrl.Poll && request.getPath().equals("/v2/sync");
                return poll ? new MockResponse().setBody(new Buffer().write(answer)) : new MockResponse();
            }
        });
        server.start();
        // Points the client's HTTP host at the mock server.
        Host.redirectTo(server.url("/").toString());
        // isConnected now returns false, and the captured connect listener hears the socket close.
        // The test expects this to start polling over HTTP.
        connected = false;
        connect.onConnectEvent(new ChannelEvent(7, ConnectionState.CONNECT_CLOSED, ""));
        // The poll carries the stored cursor 1 for 105.
        assertEquals("Poll:1", posted.poll(10, TimeUnit.SECONDS));
        assertEquals("2:h", take(got));
        // The entry that came over HTTP is acked over HTTP too.
        assertEquals("Ack:2", posted.poll(10, TimeUnit.SECONDS));
        connected = true;
        // Drops earlier messages, so the heartbeat found next must have been sent after the
        // reconnect.
        sent.clear();
        connect.onConnectEvent(new ChannelEvent(7, ConnectionState.CONNECTED, ""));
        assertNotNull(next(m -> isEvent(m, AppEventType.SyncHeartbeat)));
        Host.redirectTo(null);
        server.shutdown();
    }

    // Settings from the server are stored; login and logout report a Login event with the new user version.
    @Test
    public void settingsStoredAndAccountChangesReported() throws Exception {
        // A Settings message with one entry at cursor 1 whose data is {"poll_interval":9}.
        push(Ctrl.Settings, DID, null, Collections.emptyMap(), new SyncEntry(null, null, null, 1L,
                ByteString.encodeUtf8("{\"poll_interval\":9}"), null, null, null, null, ByteString.EMPTY));
        SettingsManager settings = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
        // Settings are applied off the test thread. This loop polls up to 100 times at 50 ms,
        // about 5 s, until the interval reads 9.
        for (int i = 0; i < 100 && settings.getServerConfig().getPollInterval() != 9; i++) {
            Thread.sleep(50);
        }
        assertEquals(9, settings.getServerConfig().getPollInterval());
        // getToken now returns u9. Firing the captured login subscriber is expected to send a
        // Login event with uid u9.
        token = "u9";
        login.onEvent(new RequestKey("k"));
        assertNotNull(event(AppEventType.Login, "u9"));
        // With the token null, logout is expected to report a Login event with user version "0".
        token = null;
        logout.onEvent(new MarkerType());
        assertNotNull(event(AppEventType.Login, "0"));
    }

    // Going to the background sends an interval Sync with the stored cursors; after switches, one cycle is left.
    @Test
    public void backgroundSendsSync() throws Exception {
        register(106);
        // Stores cursor 4 for 106; the Ack confirms the client has processed it.
        data(106, 4, "s");
        assertEquals("106:4", entries(Ctrl.Ack, "106"));
        // One start followed by one stop puts the app in the background. The Sync sent then
        // carries the stored cursor 4 for 106.
        AppLifecycleManager.getInstance().onActivityStarted(null);
        AppLifecycleManager.getInstance().onActivityStopped(null);
        assertEquals("106:4", entries(Ctrl.Sync, "106"));
        // A second foreground-to-background switch sends another Sync.
        AppLifecycleManager.getInstance().onActivityStarted(null);
        AppLifecycleManager.getInstance().onActivityStopped(null);
        assertNotNull(next(Ctrl.Sync));
        // Back in the foreground, the looper is idled so pending posts run before sent is cleared.
        // The clock then moves 300 s and the looper runs again.
        AppLifecycleManager.getInstance().onActivityStarted(null);
        ShadowLooper looper = Shadows.shadowOf(PluginRegistry.get(LooperProvider.class).getLooper());
        looper.idle();
        sent.clear();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(300));
        looper.idle();
        // Drains sent, waiting up to 1 s for each message, and counts Sync messages. Exactly one
        // means only one interval cycle survived the repeated switches.
        int syncs = 0;
        for (SyncMessage m; (m = sent.poll(1, TimeUnit.SECONDS)) != null; ) {
            syncs += m.header.ctrl == Ctrl.Sync ? 1 : 0;
        }
        assertEquals(1, syncs);
    }

    // Two minutes after start, the data of other device ids is deleted and the current device's kept.
    @Test
    public void housekeeperDeletesOtherDevicesData() throws Exception {
        BlockingQueue<SettingsHolder.SettingsPacket> got = new LinkedBlockingQueue<>();
        Session old = ByteSyncClient.register(107, got::add), current = ByteSyncClient.register(108, got::add);
        // Data for 107 arrives under another device id, old-did, and is still delivered.
        push(Ctrl.Default, "old-did", null, Collections.emptyMap(), entry(107, 1, SyncMode.OneByOne, DataType.Full, "o"));
        assertEquals("1:o", take(got));
        data(108, 1, "n");
        assertEquals("1:n", take(got));
        // Sets the current device to DID. Two minutes on, the test expects housekeeping to remove
        // 107's old-did data and keep 108's.
        ByteSyncClient.setDeviceIds(DID, "");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        // Waits up to about 5 s, at 50 ms steps, for the deletion to land.
        for (int i = 0; i < 100 && offMain(() -> old.queryDeviceData(107)) != null; i++) {
            Thread.sleep(50);
        }
        assertNull(offMain(() -> old.queryDeviceData(107)));
        assertNotNull(offMain(() -> current.queryDeviceData(108)));
    }

    // A burst of thirty entries of one sync id, sent in reverse, reaches the listener in cursor order.
    @Test
    public void burstDeliveredInCursorOrder() throws Exception {
        BlockingQueue<SettingsHolder.SettingsPacket> got = register(109);
        SyncEntry[] burst = new SyncEntry[30];
        StringBuilder expected = new StringBuilder(), order = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            // burst[i] has cursor 30 - i, so the array runs 30 down to 1 while expected reads "1 2
            // … 30 ".
            burst[i] = entry(109, 30 - i, SyncMode.OneByOne, DataType.Full, "b");
            expected.append(i + 1).append(' ');
        }
        push(Ctrl.Default, DID, null, Collections.emptyMap(), burst);
        for (int i = 0; i < 30; i++) {
            // A packet that does not arrive within 10 s makes poll return null, which throws here
            // and fails the test.
            order.append(got.poll(10, TimeUnit.SECONDS).cursor).append(' ');
        }
        assertEquals(expected.toString(), order.toString());
    }

    // Businesses that register one after another, each after its data was stored, each get it.
    @Test
    public void lateBusinessesGetTheirStoredData() throws Exception {
        SyncEntry[] stored = new SyncEntry[20];
        for (int i = 0; i < 20; i++) {
            // Twenty businesses, 200 to 219, each get one entry at cursor 1 before any of them
            // registers.
            stored[i] = entry(200 + i, 1, SyncMode.OneByOne, DataType.Full, "late");
        }
        push(Ctrl.Default, DID, null, Collections.emptyMap(), stored);
        // Waits for an Ack naming 219, the last entry, so the data is processed before the
        // registrations start.
        assertNotNull(entries(Ctrl.Ack, "219"));
        for (int i = 0; i < 20; i++) {
            // Each registration, made one after another, must receive its own stored entry.
            assertEquals("1:late", take(register(200 + i)));
        }
    }
}
