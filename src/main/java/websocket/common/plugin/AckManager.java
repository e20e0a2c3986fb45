package websocket.common.plugin;

import android.os.Handler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import jaldalix.common.plugin.SyncLog;
import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.DataType;
import jaldalix.common.plugin.SyncSnapshot;
import jaldalix.common.plugin.SyncStore;

/**
 * Hands a business's stored logs to its listeners once it has some, on the V2 client's thread.
 * Each log of a sync id is merged into the business's snapshot of it (Full data replaces it, an
 * Increment's JSON keys are laid over it); OneByOne logs are delivered one by one, Snapshot logs
 * as the merged snapshot once. Delivered logs are deleted and the snapshot kept for queries.
 */
public class AckManager {
    private static final int BATCH = 50;
    private final SessionManager sessions;
    private final LazyHolder<Handler> handler = new LazyHolder<Handler>() {
        @Override
        protected Handler create(Object... args) {
            return new Handler(PluginRegistry.get(LooperProvider.class).getLooper());
        }
    };

    public AckManager(SyncConfig config, SessionManager sessions) {
        this.sessions = sessions;
    }

    public void onBizChanged(final long bizId) {
        handler.get().post(new Runnable() {
            @Override
            public void run() {
                deliver(bizId);
            }
        });
    }

    private void deliver(long bizId) {
        SyncBusiness business = sessions.getSession(bizId);
        Object[] items = business == null ? null : business.getItems();
        // Without listeners the logs stay stored until the business registers some.
        if (items == null) {
            return;
        }
        SyncStore store = PluginRegistry.get(SyncStore.class);
        List<SyncLog> logs = store.queryLogs(Collections.singleton(bizId), 0, BATCH);
        boolean more = logs.size() == BATCH;
        for (int start = 0, end; start < logs.size(); start = end) {
            SyncLog first = logs.get(start);
            for (end = start; end < logs.size() && logs.get(end).syncId.equals(first.syncId); end++) {
                // one sync id at a time
            }
            List<SyncLog> group = new ArrayList<>(logs.subList(start, end));
            SyncSnapshot snapshot = store.querySnapshot(first.syncId, bizId);
            if (snapshot == null) {
                snapshot = new SyncSnapshot();
                snapshot.syncId = first.syncId;
                snapshot.business = bizId;
            }
            for (SyncLog log : group) {
                merge(snapshot, log);
                if (log.consumeType != SyncMode.Snapshot) {
                    notify(items, log.data, snapshot);
                }
            }
            if (snapshot.consumeType == SyncMode.Snapshot) {
                notify(items, snapshot.data, snapshot);
            }
            snapshot.notified = 1;
            more &= store.saveSnapshot(snapshot, group);
        }
        if (more) {
            onBizChanged(bizId);
        }
    }

    private static void merge(SyncSnapshot s, SyncLog log) {
        boolean increment = log.dataType == DataType.Increment;
        s.data = increment ? mergeJson(s.data, log.data) : log.data;
        s.patchCnt = increment ? s.patchCnt + 1 : 0;
        s.cursor = log.syncCursor;
        s.uid = log.uid;
        s.did = log.did;
        s.bucket = log.bucket;
        s.dataType = log.dataType;
        s.consumeType = log.consumeType;
        s.publishTs = log.publishTs;
        s.receiveTs = log.receiveTs;
    }

    /**
     * The increment's keys laid over the JSON object before it; when either is not a JSON object,
     * the increment replaces it.
     */
    private static byte[] mergeJson(byte[] base, byte[] increment) {
        try {
            JSONObject merged = new JSONObject(new String(base, StandardCharsets.UTF_8));
            JSONObject patch = new JSONObject(new String(increment, StandardCharsets.UTF_8));
            for (Iterator<String> keys = patch.keys(); keys.hasNext(); ) {
                String key = keys.next();
                merged.put(key, patch.get(key));
            }
            return merged.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return increment;
        }
    }

    /**
     * Listeners are told on the delivery thread, in cursor order, as the V1 client does.
     */
    private static void notify(final Object[] items, byte[] data, SyncSnapshot s) {
        final SettingsHolder.SettingsPacket packet = new SettingsHolder.SettingsPacket();
        packet.data = data;
        packet.did = s.did;
        packet.version = s.uid;
        packet.cursor = s.cursor;
        BackgroundExecutor.deliver(new Runnable() {
            @Override
            public void run() {
                for (Object item : items) {
                    ((SyncItem) item).onSync(packet);
                }
            }
        });
    }
}
