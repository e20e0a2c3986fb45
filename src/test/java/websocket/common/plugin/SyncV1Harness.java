/*
 * Shared static fixture for the V1 tests. startClient inits the client with listeners that capture
 * the login subscriber and pass every outgoing packet to sent. Tests feed server messages in with
 * push, built from header, config, data and time, and read the client's output with next,
 * ackedCursor and events. sent keeps two views: the queue is consumed by next, while log keeps
 * every request for events. All state is static and shared within a test class.
 */
package websocket.common.plugin;

import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.bytedance.applog.AppLog;
import com.bytedance.common.utility.StringEncryptUtils;
import com.bytedance.common.wschannel.model.WsPacket;
import com.bytedance.ttgame.tob.common.host.Host;

import org.robolectric.RuntimeEnvironment;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jaldalix.common.plugin.MergeMode;
import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;
import okio.ByteString;

/** Plays the app and the frontier server around ByteSyncClient (V1) for the sync V1 tests. */
abstract class SyncV1Harness {
    /**
     * TOKEN is what getToken returns. It is also the version header uses for buckets other than
     * Device.
     */
    static final String DID = "did-1", TOKEN = "u1";
    static final DefaultMessageCodec CODEC = new DefaultMessageCodec(7, SyncConstants.SDK_VERSION_CODE);
    static final BlockingQueue<ReportRequest> sent = new LinkedBlockingQueue<>();
    static final List<ReportRequest> log = new CopyOnWriteArrayList<>();
    /**
     * Read by the client through isConnected; tests set it false to simulate a down socket.
     */
    static volatile boolean connected = true;
    static EventBus.Subscriber<RequestKey> login;
    /**
     * The most recent session from register, used by the upload test.
     */
    static Session session;

    static void startClient() {
        Application app = RuntimeEnvironment.getApplication();
        Host.install(app);
        AppLog.setDid(DID);
        ByteSyncClient.init(app, new ByteSyncConfig.Builder("1", 7, "key")
                .setCommonParamsProvider(Collections::emptyMap)
                .setByteSyncListener(new ByteSyncListener() {
                    public void onLogin(EventBus.Subscriber<RequestKey> channel) { login = channel; }
                    public void onLogout(EventBus.Subscriber<MarkerType> channel) { }
                    public String getToken() { return TOKEN; }
                    public void onRequestTag(EventBus.Subscriber<RequestTag> channel) { }
                })
                .setSyncEventListener(new SyncEventListener() {
                    public boolean isConnected() { return connected; }
                    public void onSend(WsPacket message) { sent(CODEC.decodeMessage(message)); }
                    public void onConnectListener(ConnectListener listener) { }
                }).build());
        // Passes the did set by AppLog.setDid above.
        ByteSyncClient.setDeviceIds(AppLog.getDid(), AppLog.getIid());
    }

    /**
     * Also used by the HTTP fallback test's mock server, so HTTP and socket sends land in the same
     * queue and log.
     */
    static void sent(ReportRequest request) {
        log.add(request);
        sent.add(request);
    }

    /** "bucket:event" of each Event request sent so far. */
    static List<String> events() {
        List<String> out = new ArrayList<>();
        for (ReportRequest r : log) {
            if (r.header.type == MessageType.Event) {
                // The AppEvent extra is read as a little-endian int. A Device request with code 1
                // gives "Device:1".
                out.add(r.header.business + ":" + r.header.extras.get(EventParamKey.AppEvent.getValue()).asByteBuffer().order(ByteOrder.LITTLE_ENDIAN).getInt());
            }
        }
        return out;
    }

    static BlockingQueue<SettingsHolder.SettingsPacket> register(int businessId) {
        BlockingQueue<SettingsHolder.SettingsPacket> got = new LinkedBlockingQueue<>();
        session = ByteSyncClient.register(businessId, got::add);
        return got;
    }

    static void push(ReportRequest request) {
        // Encodes the request and hands it to reportResponse as if it had come from the server.
        ByteSyncClient.reportResponse(CODEC.encodeMessage(request));
    }

    /** The next request the client sent of this type (others are skipped), or null after 10 s. */
    static ReportRequest next(MessageType type) throws InterruptedException {
        // The 10 s deadline covers the whole search, not each poll. Requests of other types are
        // consumed and lost.
        long end = System.currentTimeMillis() + 10_000;
        for (ReportRequest r; (r = sent.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (r.header.type == type) {
                return r;
            }
        }
        return null;
    }

    static long ackedCursor() throws InterruptedException {
        ReportRequest ack = next(MessageType.ACK);
        assertNotNull(ack);
        // The first time entry holds the acked cursor.
        return ack.timeEntries.get(0).time;
    }

    static MessageHeader.MessageHeaderBuilder header(MessageType type, long syncId, SyncTarget bucket, SyncMode mode) {
        // The version is "0" for Device and TOKEN otherwise. Messages are plaintext, uncompressed
        // and Normal.
        return new MessageHeader.MessageHeaderBuilder().syncId(syncId).business(bucket).did(DID)
                .version(bucket == SyncTarget.Device ? "0" : TOKEN).type(type).protocolVersion(ProtocolVersion.V1)
                .packageType(MergeMode.Normal).sourceType(mode).encryptionType(EncryptionType.Plaintext)
                .compressType(CompressionType.Uncompress);
    }

    /** The server's Config: businessId is served by syncId, from server cursor 0. */
    static ReportRequest config(long syncId, SyncTarget bucket, SyncMode mode, long businessId) {
        // The business id travels as decimal UTF-8 text in the Business extra, with a single time
        // entry at 0.
        return new ReportRequest.ReportRequestBuilder().header(header(MessageType.Config, syncId, bucket, mode)
                .extras(Collections.singletonMap(EventParamKey.Business.getValue(), ByteString.encodeUtf8("" + businessId)))
                .build()).timeEntries(Collections.singletonList(time(0))).build();
    }

    /** Sync logs of businessId at the given cursors; the log at cursor c holds "d" + c. */
    static ReportRequest data(long syncId, SyncTarget bucket, SyncMode mode, long businessId, long... cursors) {
        List<TimeEntry> times = new ArrayList<>();
        List<PayloadEntry> payloads = new ArrayList<>();
        // For each cursor c, adds a time entry and a payload "d"+c with its MD5 and timestamp
        // 1000+c. Cursors 1 and 2 give d1 and d2 with timestamps 1001 and 1002.
        for (long c : cursors) {
            times.add(time(c));
            payloads.add(new PayloadEntry.PayloadEntryBuilder().data(ByteString.encodeUtf8("d" + c))
                    .md5(StringEncryptUtils.encrypt("d" + c, "MD5")).validity(ValidityState.Valid)
                    .businessId(businessId).timestamp(1000L + c).build());
        }
        return new ReportRequest.ReportRequestBuilder().header(header(MessageType.Data, syncId, bucket, mode)
                .build()).timeEntries(times).payloadEntries(payloads).build();
    }

    /** The one-log request with its payload replaced. */
    static ReportRequest withData(ReportRequest r, String data, String md5) {
        // Keeps header and time entries and replaces only the data and md5. The payload list
        // becomes just that one rebuilt entry.
        return r.newBuilder().payloadEntries(Collections.singletonList(r.payloadEntries.get(0).newBuilder()
                .data(ByteString.encodeUtf8(data)).md5(md5).build())).build();
    }

    static TimeEntry time(long t) {
        return new TimeEntry.TimeEntryBuilder().time(t).build();
    }

    static String text(SettingsHolder.SettingsPacket packet) {
        // Formats "cursor:data:did", e.g. "1:d1:did-1".
        return packet.cursor + ":" + new String(packet.data) + ":" + packet.did;
    }

    static String take(BlockingQueue<SettingsHolder.SettingsPacket> got) throws InterruptedException {
        // Returns null after 10 s, which makes take return null.
        SettingsHolder.SettingsPacket packet = got.poll(10, TimeUnit.SECONDS);
        return packet == null ? null : text(packet);
    }
}
