/*
 * Declares the storage calls the sync code uses: reading and writing one cursor row per sync id,
 * storing, paging and deleting log rows, and saving a snapshot that replaces the logs merged into
 * it. saveSnapshotAndDeleteLogs and saveCursorLogs each pair writes that belong together.
 */
package websocket.common.plugin;

import java.util.List;

import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;

/**
 * Queries of t_synclog and t_cursor, and the snapshot writes that go with them.
 */
public interface SyncLogDao {
    boolean saveSnapshotAndDeleteLogs(SyncSnapshot snapshot, SyncLogItem[] items);

    CommandRecord queryCursorByKey(String key);

    void saveCursorLogs(CommandRecord cursor, SyncLogItem[] items);

    int deleteLogs(SyncLogItem[] items);

    void markSnapshotNotified(SyncSnapshot snapshot);

    List<CommandRecord> queryCursors(String did);

    void deleteLogsBySyncId(long syncId);

    void deleteCursorBySyncId(long syncId);

    void insertCursor(CommandRecord record);

    CommandRecord queryCursorWithDid(SyncTarget type, String did, String userId);

    List<SyncLogItem> queryLogs(long syncId, int limit, int offset);

    List<SyncLogItem> queryLogsForUpload(String did, String userId, long businessId, SyncMode mode);

    void deleteLogsRange(long minCursor, long maxCursor);

    void updateReportCursor(String key, long lastId);
}
