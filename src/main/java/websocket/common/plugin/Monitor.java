package websocket.common.plugin;

import android.util.Log;

import org.json.JSONObject;

import jaldalix.common.plugin.SyncTarget;
import websocket.common.plugin.SettingsHolder.SettingsPacket;

/**
 * The sync SDK's monitor: logs what should not happen and reports sync records as events.
 */
public class Monitor {
    private static final String TAG = "ByteSyncMonitor";
    private static final Monitor INSTANCE = new Monitor();

    public static Monitor getInstance() {
        return INSTANCE;
    }

    public void ensureNotReachHere(Throwable t, String msg) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    /**
     * A received log that could not be applied: its sync id, an error code, the cursor it starts
     * at and the local cursor.
     */
    public void record(long syncId, int code, long cursor, long localCursor, String msg) {
        JSONObject params = new JSONObject();
        JsonUtils.putLong(params, "sync_id", syncId);
        JsonUtils.putLong(params, "code", code);
        JsonUtils.putLong(params, "cursor", cursor);
        JsonUtils.putLong(params, "local_cursor", localCursor);
        JsonUtils.putString(params, "msg", msg);
        EventReporter.reportEvent("sync_sdk_receive_error", params);
    }

    /**
     * A packet handed to a business's listeners.
     */
    public void record(SettingsPacket packet, long syncId, SyncTarget target, long businessId, long timestamp) {
        JSONObject params = new JSONObject();
        JsonUtils.putLong(params, "sync_id", syncId);
        JsonUtils.putLong(params, "business", businessId);
        JsonUtils.putLong(params, "cursor", packet.cursor);
        JsonUtils.putLong(params, "bucket", target == null ? -1 : target.getValue());
        JsonUtils.putLong(params, "delay", System.currentTimeMillis() - timestamp);
        EventReporter.reportEvent("sync_sdk_deliver", params);
    }

    public void reportSettingsError(String data, String error) {
        JSONObject params = new JSONObject();
        JsonUtils.putString(params, "data", data);
        JsonUtils.putString(params, "error", error);
        EventReporter.reportEvent("sync_sdk_settings_error", params);
    }

    public void onSyncStateChanged(boolean isRequestPath) {
        Log.d(TAG, "sync state changed, request path = " + isRequestPath);
    }
}
