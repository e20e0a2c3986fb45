package websocket.common.plugin;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jaldalix.common.plugin.SettingsManager;
import jaldalix.common.plugin.SyncCursor;
import jaldalix.common.plugin.SyncLog;
import jaldalix.common.plugin.SyncStore;

/**
 * Routes what the server sends, on the V2 client's thread. Data (Default) is stored with its sync
 * cursor, handed to its businesses through the Acknowledger and resets the interval sync; Settings
 * go to SettingsManager; a Receipt completes a topic request or removes the confirmed uploads.
 */
public class ClientDispatcher {
    /** Interval sync: every 5 minutes in the foreground; one sync when going to the background. */
    private static final long FOREGROUND_SYNC_SECONDS = 300;
    private final Context context;
    private SyncPlugin syncPlugin;

    public ClientDispatcher(Context context) {
        this.context = context;
    }

    /**
     * Starts the interval sync, which follows the app's foreground state from now on; its ticks
     * run on the V2 client's thread.
     */
    void start() {
        final HeartbeatConfig state = PluginRegistry.get(HeartbeatConfig.class);
        final LazyHolder<Handler> handler = new LazyHolder<Handler>() {
            @Override
            protected Handler create(Object... args) {
                return new Handler(PluginRegistry.get(LooperProvider.class).getLooper());
            }
        };
        BaseScheduler.IntervalConfig intervals = new BaseScheduler.IntervalConfig();
        intervals.foregroundSeconds = FOREGROUND_SYNC_SECONDS;
        intervals.backgroundSeconds = -1;
        syncPlugin = new SyncPlugin("[SyncPlugin] ", state, PluginRegistry.get(IdGenerator.class), handler, intervals);
        ForegroundDetector.WsListener listener = new ForegroundDetector.WsListener() {
            @Override
            public void onForegroundChanged(final boolean isForeground) {
                handler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        syncPlugin.onForegroundChanged(isForeground);
                    }
                });
            }
        };
        state.addListener(listener);
        listener.onForegroundChanged(state.isForeground());
    }

    public void dispatch(SyncMessage message) {
        if (message == null) {
            return;
        }
        Logger.d("receive " + message);
        Ctrl ctrl = message.header.ctrl == null ? Ctrl.Default : message.header.ctrl;
        if (ctrl == Ctrl.Default && !message.entries.isEmpty()) {
            store(message);
            if (syncPlugin != null) {
                syncPlugin.onDataReceived(message);
            }
        } else if (ctrl == Ctrl.Settings && !message.entries.isEmpty()) {
            SyncEntry entry = message.entries.get(0);
            SettingsHolder.SettingsPacket packet = new SettingsHolder.SettingsPacket();
            packet.data = entry.data == null ? null : entry.data.toByteArray();
            packet.did = message.header.did;
            packet.version = message.header.uid;
            packet.cursor = entry.cursor == null ? 0 : entry.cursor;
            SettingsManager.getInstance(context).onSettingsUpdated(packet);
        } else if (ctrl == Ctrl.Receipt) {
            SubscriptionManager subscriptions = PluginRegistry.get(SubscriptionManager.class);
            if (message.topic != null && subscriptions != null) {
                subscriptions.onReceipt(message);
            }
            for (SyncEntry entry : message.entries) {
                long id = Long.parseLong(entry.syncId);
                PluginRegistry.get(SyncStore.class).deleteUploads(id, id);
            }
        }
    }

    /**
     * Stores the entries above each sync id's received cursor as logs, moves the cursor to the
     * last of them, and has their businesses told.
     */
    private void store(SyncMessage message) {
        SyncStore store = PluginRegistry.get(SyncStore.class);
        Map<String, ArrayList<SyncLog>> bySyncId = new LinkedHashMap<>();
        Set<Long> businesses = new HashSet<>();
        for (SyncEntry e : message.entries) {
            if (e.syncId == null) {
                continue;
            }
            SyncLog log = new SyncLog();
            log.syncId = e.syncId;
            log.did = message.header.did;
            log.uid = message.header.uid;
            log.syncCursor = e.cursor == null ? 0 : e.cursor;
            log.data = e.data == null ? null : e.data.toByteArray();
            log.md5 = e.md5;
            log.business = e.business == null ? 0 : e.business;
            log.consumeType = e.consumeType;
            log.dataType = e.dataType;
            log.publishTs = e.publishTs == null ? 0 : e.publishTs;
            log.receiveTs = System.currentTimeMillis();
            log.bucket = e.bucket;
            if (!bySyncId.containsKey(e.syncId)) {
                bySyncId.put(e.syncId, new ArrayList<SyncLog>());
            }
            bySyncId.get(e.syncId).add(log);
            businesses.add(log.business);
        }
        for (Map.Entry<String, ArrayList<SyncLog>> group : bySyncId.entrySet()) {
            List<SyncCursor> stored = store.queryBySyncIds(Collections.singletonList(group.getKey()));
            SyncCursor cursor = stored.isEmpty() ? new SyncCursor() : stored.get(0);
            ArrayList<SyncLog> fresh = new ArrayList<>();
            long received = cursor.cursor;
            for (SyncLog log : group.getValue()) {
                // Entries at or below the received cursor came before; they are not stored again.
                if (stored.isEmpty() || log.syncCursor > cursor.cursor) {
                    fresh.add(log);
                    received = Math.max(received, log.syncCursor);
                }
            }
            if (fresh.isEmpty()) {
                continue;
            }
            SyncLog last = fresh.get(fresh.size() - 1);
            cursor.syncId = group.getKey();
            cursor.did = last.did;
            cursor.version = last.uid;
            cursor.business = last.bucket;
            cursor.cursor = received;
            store.saveLogsAndCursor(fresh, cursor);
        }
        PluginRegistry.get(Acknowledger.class).acknowledge(businesses);
    }
}
