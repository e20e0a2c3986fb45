package websocket.common.plugin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;

import java.util.List;

import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;

/**
 * SyncLogDao over the Room database. Writes of several rows run in one transaction.
 */
public class SyncLogDaoImpl implements SyncLogDao {
    private final RoomDatabase db;

    public SyncLogDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    /**
     * Stores the snapshot the logs were merged into and deletes those logs, together. True when
     * logs were deleted.
     */
    @Override
    public boolean containsLogItems(final SyncSnapshot snapshot, final SyncLogItem[] items) {
        final int[] deleted = {0};
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("sync_id", snapshot.syncId);
                values.put("business_id", snapshot.businessId);
                values.put("user_id", snapshot.version);
                values.put("did", snapshot.did);
                values.put("sync_cursor", snapshot.cursor);
                values.put("data", snapshot.data);
                values.put("notified", snapshot.notifiedCursor);
                values.put("bucket", DaoSupport.value(snapshot.scope));
                values.put("data_type", DaoSupport.value(snapshot.storageType));
                values.put("ts", snapshot.timestamp);
                DaoSupport.writable(db).insert("t_snapshot", SQLiteDatabase.CONFLICT_REPLACE, values);
                deleted[0] = deleteLogs(items);
            }
        });
        return deleted[0] > 0;
    }

    @Override
    public CommandRecord queryCursorByKey(String key) {
        return DaoSupport.first(db, SyncLogDaoImpl::readCursor, "SELECT * FROM `t_cursor` WHERE `sync_id` = ?", key);
    }

    /**
     * Stores the logs and moves the client cursor of their sync id, keeping its other cursors.
     */
    @Override
    public void saveCursorLogs(final CommandRecord cursor, final SyncLogItem[] items) {
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (SyncLogItem item : items) {
                    ContentValues values = new ContentValues();
                    values.put("sync_id", item.syncId);
                    values.put("sync_cursor", item.cursor);
                    values.put("bucket", DaoSupport.value(item.scope));
                    values.put("user_id", item.version);
                    values.put("did", item.did);
                    values.put("business", item.businessId);
                    values.put("data", item.data);
                    values.put("md5", item.md5);
                    values.put("consume_type", DaoSupport.value(item.sourceType));
                    values.put("status", DaoSupport.value(item.status));
                    values.put("data_type", DaoSupport.value(item.storageType));
                    values.put("ts", item.timestamp);
                    DaoSupport.writable(db).insert("t_synclog", SQLiteDatabase.CONFLICT_REPLACE, values);
                }
                DaoSupport.writable(db).insert("t_cursor", SQLiteDatabase.CONFLICT_IGNORE, cursorValues(cursor));
                ContentValues values = cursorValues(cursor);
                values.remove("server_cursor");
                values.remove("report_cursor");
                DaoSupport.writable(db).update("t_cursor", SQLiteDatabase.CONFLICT_NONE, values,
                        "`sync_id` = ?", new Object[]{cursor.syncId});
            }
        });
    }

    @Override
    public int deleteLogs(SyncLogItem[] items) {
        int deleted = 0;
        for (SyncLogItem item : items) {
            deleted += DaoSupport.writable(db).delete("t_synclog", "`sync_id` = ? AND `sync_cursor` = ?",
                    new Object[]{item.syncId, item.cursor});
        }
        return deleted;
    }

    @Override
    public void markSnapshotNotified(SyncSnapshot snapshot) {
        ContentValues values = new ContentValues();
        values.put("notified", snapshot.notifiedCursor);
        DaoSupport.writable(db).update("t_snapshot", SQLiteDatabase.CONFLICT_NONE, values,
                "`sync_id` = ? AND `business_id` = ?", new Object[]{snapshot.syncId, snapshot.businessId});
    }

    @Override
    public List<CommandRecord> queryCursors(String did) {
        return DaoSupport.query(db, SyncLogDaoImpl::readCursor, "SELECT * FROM `t_cursor` WHERE `did` = ?", did);
    }

    @Override
    public void deleteLogsBySyncId(long syncId) {
        DaoSupport.writable(db).delete("t_synclog", "`sync_id` = ?", new Object[]{syncId});
    }

    @Override
    public void deleteCursorBySyncId(long syncId) {
        DaoSupport.writable(db).delete("t_cursor", "`sync_id` = ?", new Object[]{syncId});
    }

    @Override
    public void insertCursor(CommandRecord record) {
        DaoSupport.writable(db).insert("t_cursor", SQLiteDatabase.CONFLICT_REPLACE, cursorValues(record));
    }

    @Override
    public CommandRecord queryCursorWithDid(SyncTarget type, String did, String userId) {
        return DaoSupport.first(db, SyncLogDaoImpl::readCursor,
                "SELECT * FROM `t_cursor` WHERE `bucket` = ? AND `did` = ? AND `uid` = ?",
                DaoSupport.value(type), did, userId);
    }

    @Override
    public List<SyncLogItem> queryLogs(long syncId, int limit, int offset) {
        return DaoSupport.query(db, SyncLogDaoImpl::readLog,
                "SELECT * FROM `t_synclog` WHERE `sync_id` = ? ORDER BY `sync_cursor` LIMIT ? OFFSET ?",
                syncId, limit, offset);
    }

    @Override
    public List<SyncLogItem> queryLogsForUpload(String did, String userId, long businessId, SyncMode mode) {
        return DaoSupport.query(db, SyncLogDaoImpl::readLog, "SELECT * FROM `t_synclog` WHERE `did` = ? AND "
                        + "`user_id` = ? AND `business` = ? AND `consume_type` = ? ORDER BY `sync_cursor`",
                did, userId, businessId, DaoSupport.value(mode));
    }

    @Override
    public void deleteLogsRange(long minCursor, long maxCursor) {
        DaoSupport.writable(db).delete("t_synclog", "`sync_cursor` BETWEEN ? AND ?",
                new Object[]{minCursor, maxCursor});
    }

    @Override
    public void updateCursorVersion(String key, long lastId) {
        ContentValues values = new ContentValues();
        values.put("report_cursor", lastId);
        DaoSupport.writable(db).update("t_cursor", SQLiteDatabase.CONFLICT_NONE, values,
                "`sync_id` = ?", new Object[]{key});
    }

    private static ContentValues cursorValues(CommandRecord record) {
        ContentValues values = new ContentValues();
        values.put("sync_id", record.syncId);
        values.put("bucket", DaoSupport.value(record.business));
        values.put("did", record.did);
        values.put("uid", record.userId);
        values.put("server_cursor", record.serverCursor);
        values.put("client_cursor", record.cursor);
        values.put("report_cursor", record.lastId);
        return values;
    }

    private static CommandRecord readCursor(Cursor c) {
        CommandRecord record = new CommandRecord();
        record.syncId = DaoSupport.getLong(c, "sync_id");
        record.key = String.valueOf(record.syncId);
        record.business = DaoSupport.bucket(c);
        record.did = DaoSupport.getString(c, "did");
        record.userId = DaoSupport.getString(c, "uid");
        record.serverCursor = DaoSupport.getLong(c, "server_cursor");
        record.cursor = DaoSupport.getLong(c, "client_cursor");
        record.lastId = DaoSupport.getLong(c, "report_cursor");
        return record;
    }

    private static SyncLogItem readLog(Cursor c) {
        SyncLogItem item = new SyncLogItem();
        item.syncId = DaoSupport.getLong(c, "sync_id");
        item.cursor = DaoSupport.getLong(c, "sync_cursor");
        item.scope = DaoSupport.bucket(c);
        item.version = DaoSupport.getString(c, "user_id");
        item.did = DaoSupport.getString(c, "did");
        item.businessId = DaoSupport.getLong(c, "business");
        item.data = DaoSupport.getBlob(c, "data");
        item.md5 = DaoSupport.getString(c, "md5");
        item.sourceType = DaoSupport.consumeType(c);
        Integer status = DaoSupport.getInt(c, "status");
        item.status = status == null ? null : ValidityState.fromCode(status);
        item.storageType = DaoSupport.storageType(c);
        item.timestamp = DaoSupport.getLong(c, "ts");
        return item;
    }
}
