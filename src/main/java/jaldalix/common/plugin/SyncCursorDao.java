/*
 * Declares the queries over t_sync_cursor and t_business: cursors are found by sync ids, a single
 * id, a device id or the whole table, and are written and deleted in lists or by one sync id.
 */
package jaldalix.common.plugin;

import java.util.List;

/**
 * Reads and writes t_sync_cursor and t_business.
 */
public interface SyncCursorDao {
    List<SyncCursor> findBySyncIds(List<String> syncIds);

    SyncCursor findById(long id);

    List<SyncCursor> findByDid(String did);

    List<SyncCursor> getAll();

    List<Business> getBusinesses();

    void insertBusinesses(List<Business> businesses);

    void insertCursors(List<SyncCursor> cursors);

    void deleteByIds(List<String> syncIds);

    void deleteSyncCursor(String syncId);

    int updateCursorSeq(String syncId, long seq);
}
