package websocket.common.plugin;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The transport of the V1 client: report requests go over the websocket, and over HTTP when the
 * socket stays down (or at once for direct batches).
 */
public class TopicService implements PayloadSender {
    /** Path of the HTTP path under config.host. */
    static final String SYNC_PATH = "/sync/v1/report";
    private static final String CONTENT_TYPE = "application/x-protobuf";

    private final WebSocketSender webSocketSender;

    public TopicService(Context context, SyncConfig config, ForegroundDetector foregroundDetector,
                        PackageHandler handler) {
        this.webSocketSender = new WebSocketSender(context, config, foregroundDetector, http(config, handler));
    }

    @Override
    public void sendMessage(ReportRequest message, boolean canFallback) {
        webSocketSender.sendMessage(message, canFallback);
    }

    @Override
    public void sendPayload(BatchRequest payload) {
        webSocketSender.sendPayload(payload);
    }

    @Override
    public boolean isRetryable() {
        return webSocketSender.isRetryable();
    }

    /**
     * The HTTP path: the requests are POSTed as one ReportBatch to config.host, and each request
     * of the answered batch goes to handler. Failures are logged and the requests dropped.
     */
    static PayloadSender http(final SyncConfig config, final PackageHandler handler) {
        return new PayloadSender() {
            @Override
            public void sendMessage(ReportRequest message, boolean canFallback) {
                BatchRequest request = new BatchRequest();
                request.items = Collections.singletonList(message);
                sendPayload(request);
            }

            @Override
            public void sendPayload(BatchRequest payload) {
                MessageCodec codec = PluginRegistry.get(MessageCodec.class);
                byte[] body = codec.encodeBatch(payload.items);
                if (body == null) {
                    return;
                }
                try {
                    NetworkClient client = PluginRegistry.get(NetworkClient.class);
                    ReportBatch answer = codec.decodeBatch(client.post(config.host + SYNC_PATH, body, CONTENT_TYPE));
                    Logger.debug("send msg to http " + format(payload.items));
                    if (answer != null) {
                        for (ReportRequest request : answer.requests) {
                            SendTracker.instance().track(request, SyncConstants.SCHEME_HTTP);
                            handler.handle(request);
                        }
                    }
                } catch (RuntimeException e) {
                    Logger.error("send msg to http failed " + format(payload.items) + ": " + e);
                }
            }

            @Override
            public boolean isRetryable() {
                return true;
            }
        };
    }

    /**
     * A short text of requests for logs: type and sync id of each.
     */
    static String format(List<ReportRequest> requests) {
        List<String> items = new ArrayList<>();
        if (requests != null) {
            for (ReportRequest request : requests) {
                items.add(request.header.type + ":" + request.header.syncId);
            }
        }
        return items.toString();
    }
}
