/*
 * Declares the V1 store's operations on logs, snapshots, cursors, business info and upload
 * records. The poll fallback calls queryCursorWithDid once per SyncTarget, and the failure
 * listener calls clearDownloadSyncId.
 */
package websocket.common.plugin;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import jaldalix.common.plugin.SyncTarget;

/**
 * The V1 sync store (SyncLogStore): logs, snapshots, cursors, businesses and queued uploads.
 */
public interface SyncRepository extends Plugin {
    SyncSnapshot querySnapshot(long syncId, long businessId);

    boolean saveSnapshotAndDeleteLog(SyncSnapshot snapshot, SyncLogItem item);

    boolean saveSnapshotAndDeleteLogs(SyncSnapshot snapshot, SyncLogItem[] items);

    CommandRecord queryCursorByKey(String key);

    void saveCursorLogs(SyncLogItem[] items, CommandRecord cursor);

    boolean deleteSyncLog(SyncLogItem item);

    List<SyncSnapshot> getAllSnapshots();

    void markSnapshotNotified(SyncSnapshot snapshot);

    Collection<EventRecord> queryCurrentSyncIdAndCursor(String did, String userId);

    /**
     * V1Listener calls this only when keepLocal is false, before it sends the calibration, and it
     * ignores the returned boolean.
     */
    boolean clearDownloadSyncId(long syncId);

    void saveBusinessInfo(CommandRecord record, SyncInfo[] infos);

    void insertUploadRecord(OutboundMessage message);

    List<OutboundMessage> queryUploadRecords(long syncId, int limit);

    /**
     * SyncServiceImpl passes the device version as userId for SyncTarget.User and "0" for every
     * other bucket. A null result leaves that bucket out of the poll.
     */
    CommandRecord queryCursorWithDid(SyncTarget type, String did, String userId);

    List<SyncSnapshot> querySnapshots(long syncId);

    List<SyncLogItem> queryLogs(long syncId, int limit, int offset);

    List<SyncLogItem> queryLogsForUpload(String did, String userId, long businessId);

    void deleteLogsRange(long minCursor, long maxCursor);

    void deleteAllUploadRecords();

    List<SyncInfo> queryBusinessInfo(Set<Long> businessIds);

    boolean updateUploadCursor(List<OutboundMessage> records, CommandRecord cursor);

    void deleteUploadRecords(long minId, long maxId);

    List<OutboundMessage> queryUploadRecordsByDid(SyncTarget type, String did, String userId, int limit);

    List<OutboundMessage> queryUploadRecordsByType(SyncTarget type, String did, int limit);
}
