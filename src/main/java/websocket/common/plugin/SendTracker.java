package websocket.common.plugin;

import org.json.JSONObject;

/**
 * Reports each received V1 packet with the scheme it came by (frontier or http).
 */
public final class SendTracker {
    private static final SendTracker INSTANCE = new SendTracker();

    public static SendTracker instance() {
        return INSTANCE;
    }

    /**
     * A null request (a packet that is no V1 sync packet) is not reported.
     */
    public void track(ReportRequest request, String scheme) {
        if (request == null) {
            return;
        }
        JSONObject params = new JSONObject();
        JsonUtils.putLong(params, "sync_id", request.header.syncId == null ? -1 : request.header.syncId);
        JsonUtils.putString(params, "type", String.valueOf(request.header.type));
        JsonUtils.putString(params, "scheme", scheme);
        EventReporter.reportEvent("sync_sdk_receive", params);
    }
}
