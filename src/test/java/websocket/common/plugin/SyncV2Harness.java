/*
 * Shared static fixture for the V2 tests. startClient inits the client in V2 mode with listeners
 * that capture the connect, login and logout subscribers and report token as the user token. Every
 * outgoing packet is decoded into sent, which next drains, and all, which event scans without
 * consuming. push wraps entries in a V2 SyncHeader and hands the encoded message to
 * reportResponse. Waits are bounded at 10 s, so a missing message fails a test instead of hanging
 * it.
 */
package websocket.common.plugin;

import android.app.Application;

import com.bytedance.applog.AppLog;
import com.bytedance.common.wschannel.model.WsPacket;
import com.bytedance.ttgame.tob.common.host.Host;

import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.DataType;
import jaldalix.common.plugin.SyncTarget;
import okio.ByteString;

/** Plays the app and the frontier server around ByteSyncClient (V2) for the sync V2 tests. */
abstract class SyncV2Harness {
    static final String DID = "did-2";
    static final DefaultMessageCodec CODEC = new DefaultMessageCodec(7, SyncConstants.SDK_VERSION_CODE);
    static final BlockingQueue<SyncMessage> sent = new LinkedBlockingQueue<>();
    static final List<SyncMessage> all = new CopyOnWriteArrayList<>();
    static volatile boolean connected = true;
    /**
     * Volatile because the client reads it through getToken while tests change it before firing
     * login or logout.
     */
    static volatile String token;
    /**
     * Captured so tests can deliver connection events themselves.
     */
    static ConnectListener connect;
    static EventBus.Subscriber<RequestKey> login;
    static EventBus.Subscriber<MarkerType> logout;

    static void startClient() {
        Application app = RuntimeEnvironment.getApplication();
        Host.install(app);
        AppLog.setDid(DID);
        ByteSyncClient.init(app, new ByteSyncConfig.Builder("1", 7, "key").setUseSyncV2(true)
                .setCommonParamsProvider(Collections::emptyMap)
                .setByteSyncListener(new ByteSyncListener() {
                    public void onLogin(EventBus.Subscriber<RequestKey> channel) { login = channel; }
                    public void onLogout(EventBus.Subscriber<MarkerType> channel) { logout = channel; }
                    public String getToken() { return token; }
                    public void onRequestTag(EventBus.Subscriber<RequestTag> channel) { }
                })
                .setSyncEventListener(new SyncEventListener() {
                    public boolean isConnected() { return connected; }
                    public void onSend(WsPacket message) {
                        sent.add(CODEC.fromModel(message));
                        all.add(CODEC.fromModel(message));
                    }
                    public void onConnectListener(ConnectListener listener) { connect = listener; }
                }).build());
        ByteSyncClient.setDeviceIds(AppLog.getDid(), AppLog.getIid());
    }

    static BlockingQueue<SettingsHolder.SettingsPacket> register(int businessId) {
        BlockingQueue<SettingsHolder.SettingsPacket> got = new LinkedBlockingQueue<>();
        ByteSyncClient.register(businessId, got::add);
        return got;
    }

    static void push(Ctrl ctrl, String did, String topic, Map<Integer, ByteString> infos, SyncEntry... entries) {
        // The header has version V2, user version "0", the given did and 1L. The topic is null
        // unless a receipt needs one.
        ByteSyncClient.reportResponse(CODEC.toModel(new SyncMessage.SyncMessageBuilder().setTopic(topic)
                .setHeader(new SyncHeader(Version.V2, "0", did, 1L, ctrl, infos)).setEntries(Arrays.asList(entries)).build()));
    }

    /** Device-bucket data of business biz under sync id biz, at cursor. */
    static SyncEntry entry(long biz, long cursor, SyncMode mode, DataType type, String data) {
        // syncId is the decimal text of biz and the business id is biz itself, in the Device
        // bucket. entry(101, 1, …) is data of business 101 under sync id "101" at cursor 1.
        return new SyncEntry("" + biz, biz, SyncTarget.Device, cursor, ByteString.encodeUtf8(data), null, mode, type, 1L,
                ByteString.EMPTY);
    }

    static void data(long biz, long cursor, String data) {
        // Plain OneByOne Full data for the current DID.
        push(Ctrl.Default, DID, null, Collections.emptyMap(), entry(biz, cursor, SyncMode.OneByOne, DataType.Full, data));
    }

    static Map<Integer, ByteString> code(int code, String msg) {
        // Puts the code as a little-endian int and the message as UTF-8 under the response keys.
        return Map.of(EventParamKey.ResponseCode.getValue(), le(code), EventParamKey.ResponseMsg.getValue(),
                ByteString.encodeUtf8(msg));
    }

    static ByteString le(int value) {
        // Encodes a little-endian int; le(5) gives the bytes 05 00 00 00.
        return ByteString.of(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
    }

    /** The next message the client sent that matches (others are skipped), or null after 10 s. */
    static SyncMessage next(Predicate<SyncMessage> match) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        for (SyncMessage m; (m = sent.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (match.test(m)) {
                return m;
            }
        }
        return null;
    }

    static SyncMessage next(Ctrl ctrl) throws InterruptedException {
        return next(m -> m.header.ctrl == ctrl);
    }

    static boolean isEvent(SyncMessage m, AppEventType type) {
        // Compares the AppEvent info with the encoded event value, using ByteString equality.
        return m.header.ctrl == Ctrl.Event && le(type.getValue()).equals(m.header.infos.get(EventParamKey.AppEvent.getValue()));
    }

    /** An Event of this type (and user version, unless null) the client has sent, waiting up to 10 s. */
    static SyncMessage event(AppEventType type, String uid) throws InterruptedException {
        // Rescans all up to 200 times, sleeping 50 ms after each miss, for about 10 s in total.
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            for (SyncMessage m : all) {
                if (isEvent(m, type) && (uid == null || uid.equals(m.header.uid))) {
                    return m;
                }
            }
        }
        return null;
    }

    /** "sync id:cursor" of the entries of the next message of this kind that names syncId. */
    static String entries(Ctrl ctrl, String syncId) throws InterruptedException {
        // Skips messages that lack an entry for syncId. Several matching entries are joined with
        // commas.
        SyncMessage m = next(x -> x.header.ctrl == ctrl && x.entries.stream().anyMatch(e -> syncId.equals(e.syncId)));
        return m == null ? null : m.entries.stream().filter(e -> syncId.equals(e.syncId)).map(e -> e.syncId + ":" + e.cursor)
                .collect(Collectors.joining(","));
    }

    static String take(BlockingQueue<SettingsHolder.SettingsPacket> got) throws InterruptedException {
        SettingsHolder.SettingsPacket packet = got.poll(10, TimeUnit.SECONDS);
        // Formats "cursor:data" without the did, unlike the V1 harness.
        return packet == null ? null : packet.cursor + ":" + new String(packet.data);
    }

    /** Runs on a worker thread, as Room wants of its callers. */
    static <T> T offMain(Callable<T> work) throws Exception {
        // get fails with a timeout if the work takes longer than 10 s.
        return ForkJoinPool.commonPool().submit(work).get(10, TimeUnit.SECONDS);
    }
}
