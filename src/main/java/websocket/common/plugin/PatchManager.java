/*
 * Reads the stored logs of one sync id and checks each log's md5. Snapshot-mode logs are merged
 * into their business's stored snapshot, and all other logs are posted to the dispatcher one by
 * one. One business notification is scheduled after the loop if any merge saved. The first
 * mismatch clears the sync id's downloaded data, sends a calibration with the log's scope and ends
 * the patch.
 */
package websocket.common.plugin;

import android.content.Context;

import com.bytedance.common.utility.StringEncryptUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;

import jaldalix.common.plugin.SyncMode;

/**
 * Hands the stored logs of a sync id on, in cursor order, once their md5 is checked: logs of
 * one-by-one businesses go to their listeners, the others are merged into their business's
 * snapshot (the newest log's data becomes the snapshot). A mismatch drops the sync id's local data
 * and asks the server to calibrate it.
 */
public class PatchManager {
    private final MessagePoster poster;
    private final EventSender sender;

    public PatchManager(Context context, MessagePoster poster, EventSender sender) {
        this.poster = poster;
        this.sender = sender;
    }

    public void patch(long syncId) {
        SyncRepository repository = PluginRegistry.get(SyncRepository.class);
        FileStore fileStore = PluginRegistry.get(FileStore.class);
        List<SyncLogItem> logs;
        try {
            logs = repository.queryLogs(syncId, Integer.MAX_VALUE, 0);
        } catch (Exception e) {
            // A failed query ends the patch before any log is handled, and nothing is retried
            // here.
            Monitor.getInstance().ensureNotReachHere(e, "execute sql failed when patch " + syncId);
            return;
        }
        boolean merged = false;
        for (SyncLogItem log : logs) {
            if (!md5Matches(log, fileStore)) {
                Logger.error("md5 mismatch, syncId = " + syncId + ", cursor = " + log.cursor);
                // Logs before the mismatching one have already been posted or merged and stay that
                // way; this log and every later log are left unhandled.
                repository.clearDownloadSyncId(syncId);
                sender.sendCalibration(syncId, log.scope, "md5 mismatch at cursor " + log.cursor);
                return;
            }
            if (log.sourceType == SyncMode.Snapshot) {
                // The |= keeps merged true once any merge has saved, so a later failed save cannot
                // clear it.
                merged |= merge(repository, fileStore, log);
            } else {
                poster.postSyncLog(log);
            }
        }
        if (merged) {
            // Scheduled once per patch rather than once per merged log.
            poster.scheduleBusinessNotify();
        }
    }

    private boolean merge(SyncRepository repository, FileStore fileStore, SyncLogItem log) {
        SyncSnapshot snapshot = repository.querySnapshot(log.syncId, log.businessId);
        if (snapshot == null) {
            snapshot = new SyncSnapshot();
            snapshot.syncId = log.syncId;
            snapshot.businessId = log.businessId;
        }
        // The old file path is read before the snapshot's data is overwritten. It is deleted only
        // after the save succeeds, so a failed save keeps the file the stored snapshot still
        // points at.
        String oldFile = snapshot.storageType == StorageType.FILE_PATH ? utf8(snapshot.data) : null;
        snapshot.version = log.version;
        snapshot.did = log.did;
        snapshot.cursor = log.cursor;
        snapshot.data = log.data;
        snapshot.scope = log.scope;
        snapshot.storageType = log.storageType;
        snapshot.timestamp = log.timestamp;
        boolean saved = repository.saveSnapshotAndDeleteLog(snapshot, log);
        if (saved && oldFile != null) {
            fileStore.deleteFile(oldFile);
        }
        return saved;
    }

    private static boolean md5Matches(SyncLogItem log, FileStore fileStore) {
        // A log with no md5 passes unchecked.
        if (log.md5 == null || log.md5.isEmpty()) {
            return true;
        }
        // For FILE_PATH logs the data holds a path, and the text is read through the file store. A
        // null result counts as a mismatch, and the digest is compared ignoring case.
        String text = log.storageType == StorageType.FILE_PATH
                ? fileStore.deserialize(log.syncId, utf8(log.data)) : utf8(log.data);
        return text != null && log.md5.equalsIgnoreCase(StringEncryptUtils.encrypt(text, "MD5"));
    }

    private static String utf8(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
