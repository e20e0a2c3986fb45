package websocket.common.plugin;

import java.util.List;

/**
 * Queries of t_snapshot; snapshots are written through SyncLogDao together with their logs.
 */
public interface SnapshotDao {
    SyncSnapshot querySnapshot(long syncId, long businessId);

    List<SyncSnapshot> getAll();

    void deleteBySyncId(long syncId);

    List<SyncSnapshot> querySnapshots(long syncId);
}
