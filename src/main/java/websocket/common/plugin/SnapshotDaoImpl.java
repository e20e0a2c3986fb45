/*
 * Reads and deletes rows of t_snapshot through BaseDao's query helpers. Each row is turned into a
 * SyncSnapshot by read().
 */
package websocket.common.plugin;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.List;

import jaldalix.common.plugin.BaseDao;

/**
 * SnapshotDao over the Room database.
 */
public class SnapshotDaoImpl extends BaseDao implements SnapshotDao {
    public SnapshotDaoImpl(RoomDatabase db) {
        super(db);
    }

    @Override
    public SyncSnapshot querySnapshot(long syncId, long businessId) {
        // The pair of sync id and business id is the table's primary key, so at most one row
        // matches.
        return first(SnapshotDaoImpl::read,
                "SELECT * FROM `t_snapshot` WHERE `sync_id` = ? AND `business_id` = ?", syncId, businessId);
    }

    @Override
    public List<SyncSnapshot> getAll() {
        return query(SnapshotDaoImpl::read, "SELECT * FROM `t_snapshot`");
    }

    @Override
    public void deleteBySyncId(long syncId) {
        // Deletes the snapshots of every business under this sync id.
        writable().delete("t_snapshot", "`sync_id` = ?", new Object[]{syncId});
    }

    @Override
    public List<SyncSnapshot> querySnapshots(long syncId) {
        // Returns one snapshot per business stored under the sync id.
        return query(SnapshotDaoImpl::read,
                "SELECT * FROM `t_snapshot` WHERE `sync_id` = ?", syncId);
    }

    static SyncSnapshot read(Cursor c) {
        SyncSnapshot snapshot = new SyncSnapshot();
        snapshot.syncId = number(c, "sync_id");
        snapshot.businessId = number(c, "business_id");
        // The user_id column fills the snapshot's version field.
        snapshot.version = text(c, "user_id");
        snapshot.did = text(c, "did");
        snapshot.cursor = number(c, "sync_cursor");
        snapshot.data = blob(c, "data");
        snapshot.notifiedCursor = number(c, "notified");
        snapshot.scope = storedBucket(c);
        // A null data_type gives a null storage type; any other value is used as an ordinal of
        // StorageType.
        snapshot.storageType = StorageType.of(nullableInt(c, "data_type"));
        snapshot.timestamp = number(c, "ts");
        return snapshot;
    }
}
