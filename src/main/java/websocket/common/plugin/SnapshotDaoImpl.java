package websocket.common.plugin;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.List;

/**
 * SnapshotDao over the Room database.
 */
public class SnapshotDaoImpl implements SnapshotDao {
    private final RoomDatabase db;

    public SnapshotDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public SyncSnapshot querySnapshot(long syncId, long businessId) {
        return DaoSupport.first(db, SnapshotDaoImpl::read,
                "SELECT * FROM `t_snapshot` WHERE `sync_id` = ? AND `business_id` = ?", syncId, businessId);
    }

    @Override
    public List<SyncSnapshot> getAll() {
        return DaoSupport.query(db, SnapshotDaoImpl::read, "SELECT * FROM `t_snapshot`");
    }

    @Override
    public void deleteBySyncId(long syncId) {
        DaoSupport.writable(db).delete("t_snapshot", "`sync_id` = ?", new Object[]{syncId});
    }

    @Override
    public List<SyncSnapshot> querySnapshots(long syncId) {
        return DaoSupport.query(db, SnapshotDaoImpl::read,
                "SELECT * FROM `t_snapshot` WHERE `sync_id` = ?", syncId);
    }

    static SyncSnapshot read(Cursor c) {
        SyncSnapshot snapshot = new SyncSnapshot();
        snapshot.syncId = DaoSupport.getLong(c, "sync_id");
        snapshot.businessId = DaoSupport.getLong(c, "business_id");
        snapshot.version = DaoSupport.getString(c, "user_id");
        snapshot.did = DaoSupport.getString(c, "did");
        snapshot.cursor = DaoSupport.getLong(c, "sync_cursor");
        snapshot.data = DaoSupport.getBlob(c, "data");
        snapshot.notifiedCursor = DaoSupport.getLong(c, "notified");
        snapshot.scope = DaoSupport.bucket(c);
        snapshot.storageType = DaoSupport.storageType(c);
        snapshot.timestamp = DaoSupport.getLong(c, "ts");
        return snapshot;
    }
}
