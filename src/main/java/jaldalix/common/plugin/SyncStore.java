/*
 * Describes the store over cursors, businesses, logs, snapshots and the upload queue. AckManager
 * pages logs with queryLogs, looks up the snapshot of each sync id, and hands that sync id's logs
 * together with the merged snapshot to saveSnapshot.
 */
package jaldalix.common.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The V2 client's store (RoomSyncStore): sync cursors, businesses, received logs, snapshots and the
 * payloads waiting for upload.
 */
public interface SyncStore extends Plugin {
    long insertUpload(Upload item);

    void clearUploads();

    List<SyncCursor> queryBySyncIds(List<String> syncIds);

    SyncCursor queryCursorById(long id);

    List<SyncCursor> queryCursorsForDevice(DeviceInfoManager.DeviceInfo deviceInfo);

    List<SyncCursor> allCursors();

    void updateSyncState(List<SyncCursor> syncCursors, List<String> pendingDelete, List<Business> businesses);

    List<Business> allBusinesses();

    void saveLogsAndCursor(ArrayList<SyncLog> logs, SyncCursor newCursor);

    /**
     * AckManager calls this with seq 0 and count 50.
     */
    List<SyncLog> queryLogs(Set<Long> businesses, int seq, int count);

    boolean deleteSyncLogs(List<SyncLog> logs);

    SyncSnapshot querySnapshot(String syncId, long business);

    List<SyncSnapshot> querySnapshots(int from, int to);

    /**
     * AckManager ands this result into its flag for fetching another batch, so false stops further
     * paging for that business after the current batch.
     */
    boolean saveSnapshot(SyncSnapshot snapshot, List<SyncLog> syncLogs);

    void updateSnapshot(SyncSnapshot snapshot);

    List<SyncLog> queryOneByOneLogs(long bizId, int fromSeq, int limit);

    List<Upload> queryByBucketAndDid(SyncTarget bucket, String did, int limit);

    List<Upload> queryByBucketAndUser(SyncTarget bucket, String did, String uid, int limit);

    boolean updateUploadCursor(List<Upload> undistributedUploads, SyncCursor syncCursor);

    List<Upload> queryBySyncId(String syncId, int limit);

    void deleteUploads(long start, long end);

    boolean deleteSyncData(String syncId);

    /**
     * The cursors of the device and of its current user.
     */
    default Collection<SyncCursor> queryCurrentSyncIdAndCursor(String did, String version) {
        // Only pairs did and version into a DeviceInfo; which cursors come back is decided by
        // queryCursorsForDevice.
        return queryCursorsForDevice(new DeviceInfoManager.DeviceInfo(did, version));
    }
}
