package websocket.common.plugin;

import android.content.Context;
import android.text.TextUtils;

import jaldalix.common.plugin.SyncCursor;
import jaldalix.common.plugin.SyncStore;

/**
 * Removes the stored sync data (logs, snapshots, cursor) of every sync id that belongs to another
 * device id than the current one.
 */
public final class Housekeeper {

    public static void cleanStaleData(Context context) {
        String did = PluginRegistry.get(DeviceInfoService.class).getDeviceInfo().did;
        if (TextUtils.isEmpty(did)) {
            return;
        }
        SyncStore store = PluginRegistry.get(SyncStore.class);
        for (SyncCursor cursor : store.allCursors()) {
            if (!did.equals(cursor.did)) {
                Logger.d("clean stale sync data of " + cursor.syncId);
                store.deleteSyncData(cursor.syncId);
            }
        }
    }
}
