/*
 * Declares the log and snapshot access: logs are read a page at a time by business, deleted one by
 * one or per sync id, and snapshots are keyed by sync id and business.
 */
package jaldalix.common.plugin;

import java.util.List;
import java.util.Set;

/**
 * Reads and writes t_synclog and t_snapshot.
 */
public interface SyncLogDao {
    void insertLogs(List<SyncLog> logs);

    int delete(List<SyncLog> logs);

    void deleteLogsOf(String syncId);

    List<SyncLog> queryLogs(Set<Long> businesses, int seq, int count);

    List<SyncLog> queryOneByOne(long business, int fromSeq, SyncMode mode, int limit);

    SyncSnapshot querySnapshot(String syncId, long business);

    List<SyncSnapshot> querySnapshots(int from, int to);

    long insertSnapshot(SyncSnapshot snapshot);

    void updateSnapshot(SyncSnapshot snapshot);

    void deleteSnapshotOf(String syncId);
}
