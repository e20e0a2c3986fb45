/*
 * Stand-in for the sync service's frontier server (the websocket push server the plug-in's channel
 * connects to), on loopback. It accepts the channel's handshake (recording its query parameters)
 * or refuses it with a set HTTP status, decodes each binary frame with the plug-in's frame codec and
 * its payload in the protocol it speaks (V1 ReportRequest, V2 SyncMessage), records what clients send,
 * keeps the sync data logs it is given and pushes them to the open sockets, and answers the
 * clients' events, polls and syncs with the logs past their cursors, uploads with an ACK/Receipt,
 * and topic requests with a Receipt. ApiServer serves the sync HTTP paths from the same state.
 */
package com.bytedance.ttgame.tob.common.host.server;

import com.bytedance.common.utility.StringEncryptUtils;
import com.bytedance.common.wschannel.model.WsPacket;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import jaldalix.common.plugin.MergeMode;
import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;
import websocket.common.plugin.CodecHolder;
import websocket.common.plugin.CompressionType;
import websocket.common.plugin.Ctrl;
import websocket.common.plugin.EncryptionType;
import websocket.common.plugin.EventParamKey;
import websocket.common.plugin.SyncMessage;
import websocket.common.plugin.MessageHeader;
import websocket.common.plugin.MessageType;
import websocket.common.plugin.PayloadEntry;
import websocket.common.plugin.ProtocolVersion;
import websocket.common.plugin.ReportBatch;
import websocket.common.plugin.ReportRequest;
import websocket.common.plugin.SyncConstants;
import websocket.common.plugin.SyncEntry;
import websocket.common.plugin.SyncHeader;
import websocket.common.plugin.TimeEntry;
import websocket.common.plugin.ValidityState;
import websocket.common.plugin.Version;

public final class FrontierServer implements Closeable {
    public enum Protocol { V1, V2 }

    /** Query parameters of every handshake, oldest first (refused ones too). */
    public final List<Map<String, String>> handshakes = new CopyOnWriteArrayList<>();
    /** What clients sent, oldest first: ReportRequests (V1) or SyncMessages (V2), by socket or HTTP. */
    public final List<Object> received = new CopyOnWriteArrayList<>();
    private final Protocol protocol;
    private final MockWebServer server = new MockWebServer();
    private final List<Log> logs = new CopyOnWriteArrayList<>();
    private final List<Peer> peers = new CopyOnWriteArrayList<>();
    private volatile int refuseStatus;

    /** One data log: cursors count from 1 per sync id. */
    private static final class Log {
        long business;
        long syncId;
        SyncTarget bucket;
        SyncMode mode;
        long cursor;
        long timestamp;
        ByteString data;
    }

    /** Starts on loopback. */
    public FrontierServer(Protocol protocol) throws IOException {
        this.protocol = protocol;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                Map<String, String> query = new LinkedHashMap<>();
                for (String name : url.queryParameterNames()) {
                    query.put(name, url.queryParameter(name));
                }
                handshakes.add(query);
                int status = refuseStatus;
                return status != 0 ? new MockResponse().setResponseCode(status)
                        : new MockResponse().withWebSocketUpgrade(new Peer(query.get("device_id")));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The URL to store under WsChannelSdk.FRONTIER_URL_KEY. */
    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/ws/v2";
    }

    /** Refuses every later handshake with this HTTP status; 0 accepts again. */
    public void refuseHandshakes(int status) {
        refuseStatus = status;
    }

    public int openSockets() {
        return peers.size();
    }

    /** Closes every open socket from the server side with this close code. */
    public void closeSockets(int code, String reason) {
        for (Peer peer : peers) {
            peer.socket.close(code, reason);
        }
    }

    /**
     * Keeps a data log of a business under a sync id and bucket (the next cursor of the sync id)
     * and pushes it to every open socket.
     */
    public synchronized void push(long business, long syncId, SyncTarget bucket, SyncMode mode, String data) {
        Log log = new Log();
        log.business = business;
        log.syncId = syncId;
        log.bucket = bucket;
        log.mode = mode;
        log.timestamp = System.currentTimeMillis();
        log.data = ByteString.encodeUtf8(data);
        for (Log l : logs) {
            if (l.syncId == syncId) {
                log.cursor = Math.max(log.cursor, l.cursor);
            }
        }
        log.cursor++;
        logs.add(log);
        for (Peer peer : peers) {
            List<Log> one = Collections.singletonList(log);
            peer.send(protocol == Protocol.V1 ? dataV1(one, peer.did, peer.uid).encode()
                    : dataV2(one, peer.did, peer.uid).encode());
        }
    }

    /** The first received message of this type that matches, waiting up to timeoutMs; else null. */
    public <T> T awaitReceived(Class<T> type, Predicate<T> match, long timeoutMs) {
        Object[] found = new Object[1];
        await(() -> {
            for (Object message : received) {
                if (type.isInstance(message) && match.test(type.cast(message))) {
                    found[0] = message;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return type.cast(found[0]);
    }

    /** Polls the condition every 20 ms for up to timeoutMs; its last value. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return condition.getAsBoolean();
            }
        }
        return true;
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    /** The answer to a sync HTTP body: a ReportBatch (V1) or one SyncMessage, empty when none (V2). */
    byte[] answerHttp(boolean v2, byte[] body) throws IOException {
        if (v2) {
            SyncMessage answer = answerV2(SyncMessage.ADAPTER.decode(body));
            return answer == null ? new byte[0] : answer.encode();
        }
        List<ReportRequest> answers = new ArrayList<>();
        for (ReportRequest request : ReportBatch.ADAPTER.decode(body).requests) {
            answers.addAll(answerV1(request));
        }
        return new ReportBatch.ReportBatchBuilder().requests(answers).build().encode();
    }

    private List<ReportRequest> answerV1(ReportRequest request) {
        received.add(request);
        MessageHeader h = request.header;
        List<ReportRequest> answers = new ArrayList<>();
        if (h.type == MessageType.Event || h.type == MessageType.Poll) {
            long cursor = request.timeEntries.isEmpty() || request.timeEntries.get(0).time == null
                    ? 0 : request.timeEntries.get(0).time;
            Set<Long> syncIds = new LinkedHashSet<>();
            for (Log log : logs) {
                if (log.bucket == h.business) {
                    syncIds.add(log.syncId);
                }
            }
            for (long syncId : syncIds) {
                List<Log> after = after(syncId, Long.valueOf(syncId).equals(h.syncId) ? cursor : 0);
                if (!after.isEmpty()) {
                    answers.add(dataV1(after, h.did, h.version));
                }
            }
        } else if (h.type == MessageType.Data) {
            List<PayloadEntry> taken = new ArrayList<>();
            for (PayloadEntry entry : request.payloadEntries) {
                taken.add(new PayloadEntry.PayloadEntryBuilder().index(entry.index).build());
            }
            answers.add(new ReportRequest.ReportRequestBuilder().header(header(MessageType.ACK, h.syncId, h.business,
                    h.did, h.version).build()).payloadEntries(taken).build());
        }
        return answers;
    }

    private SyncMessage answerV2(SyncMessage message) {
        received.add(message);
        SyncHeader h = message.header;
        Ctrl ctrl = h.ctrl == null ? Ctrl.Default : h.ctrl;
        if (ctrl == Ctrl.Sync || ctrl == Ctrl.Poll || ctrl == Ctrl.Event) {
            List<Log> fresh = new ArrayList<>();
            for (Log log : logs) {
                long cursor = 0;
                for (SyncEntry entry : message.entries) {
                    if (String.valueOf(log.syncId).equals(entry.syncId) && entry.cursor != null) {
                        cursor = entry.cursor;
                    }
                }
                if (log.cursor > cursor) {
                    fresh.add(log);
                }
            }
            return fresh.isEmpty() ? null : dataV2(fresh, h.did, h.uid);
        }
        if (ctrl != Ctrl.Upload && ctrl != Ctrl.Subscribe && ctrl != Ctrl.Unsubscribe) {
            return null;
        }
        List<SyncEntry> taken = new ArrayList<>();
        for (SyncEntry entry : message.entries) {
            taken.add(new SyncEntry(entry.syncId, entry.business, entry.bucket, entry.cursor));
        }
        Map<Integer, ByteString> infos = Collections.singletonMap(EventParamKey.ResponseCode.getValue(),
                ByteString.of(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0).array()));
        return new SyncMessage.SyncMessageBuilder().setHeader(new SyncHeader(Version.V2, h.uid, h.did,
                System.currentTimeMillis(), Ctrl.Receipt, infos)).setEntries(taken).setTopic(message.topic).build();
    }

    private List<Log> after(long syncId, long cursor) {
        List<Log> after = new ArrayList<>();
        for (Log log : logs) {
            if (log.syncId == syncId && log.cursor > cursor) {
                after.add(log);
            }
        }
        return after;
    }

    private static MessageHeader.MessageHeaderBuilder header(MessageType type, Long syncId, SyncTarget bucket,
                                                             String did, String version) {
        return new MessageHeader.MessageHeaderBuilder().type(type).syncId(syncId).business(bucket).did(did)
                .version(version).protocolVersion(ProtocolVersion.V1).encryptionType(EncryptionType.Plaintext)
                .compressType(CompressionType.Uncompress);
    }

    /** Logs of one sync id as a V1 Data packet; device-bucket data carries version "0". */
    private static ReportRequest dataV1(List<Log> logs, String did, String version) {
        Log first = logs.get(0);
        List<TimeEntry> times = new ArrayList<>();
        List<PayloadEntry> payloads = new ArrayList<>();
        for (Log log : logs) {
            times.add(new TimeEntry.TimeEntryBuilder().time(log.cursor).build());
            PayloadEntry.PayloadEntryBuilder entry = new PayloadEntry.PayloadEntryBuilder().data(log.data)
                    .validity(ValidityState.Valid).businessId(log.business).timestamp(log.timestamp);
            entry.md5 = StringEncryptUtils.encrypt(log.data.utf8(), "MD5");
            payloads.add(entry.build());
        }
        return new ReportRequest.ReportRequestBuilder().header(header(MessageType.Data, first.syncId, first.bucket, did,
                first.bucket == SyncTarget.Device ? "0" : version).packageType(MergeMode.Normal).sourceType(first.mode)
                .build()).timeEntries(times).payloadEntries(payloads).build();
    }

    private static SyncMessage dataV2(List<Log> logs, String did, String uid) {
        List<SyncEntry> entries = new ArrayList<>();
        for (Log log : logs) {
            entries.add(new SyncEntry(String.valueOf(log.syncId), log.business, log.bucket, log.cursor, log.data,
                    log.data.md5().hex(), log.mode, null, log.timestamp, ByteString.EMPTY));
        }
        return new SyncMessage.SyncMessageBuilder().setHeader(new SyncHeader(Version.V2, uid, did,
                System.currentTimeMillis(), Ctrl.Default, Collections.emptyMap())).setEntries(entries).build();
    }

    /** One client socket: the device of its handshake, and the user version it last sent. */
    private final class Peer extends WebSocketListener {
        volatile String did;
        volatile String uid = "0";
        volatile WebSocket socket;

        Peer(String did) {
            this.did = did;
        }

        void send(byte[] payload) {
            WsPacket packet = WsPacket.Builder.create(0).setPayload(payload).setMethod(1)
                    .setService(SyncConstants.SDK_VERSION_CODE).setPayloadEncoding("pb").setPayloadType("pb").build();
            socket.send(ByteString.of(CodecHolder.getCodec().encode(packet)));
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            peers.add(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            try {
                byte[] payload = CodecHolder.getCodec().decode(bytes.toByteArray()).getPayload();
                if (protocol == Protocol.V1) {
                    ReportRequest request = ReportRequest.ADAPTER.decode(payload);
                    did = request.header.did;
                    uid = request.header.version;
                    for (ReportRequest answer : answerV1(request)) {
                        send(answer.encode());
                    }
                } else {
                    SyncMessage message = SyncMessage.ADAPTER.decode(payload);
                    did = message.header.did;
                    uid = message.header.uid;
                    SyncMessage answer = answerV2(message);
                    if (answer != null) {
                        send(answer.encode());
                    }
                }
            } catch (IOException | RuntimeException e) {
                webSocket.close(1007, "bad frame");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            peers.remove(this);
            webSocket.close(code, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            peers.remove(this);
        }
    }
}
