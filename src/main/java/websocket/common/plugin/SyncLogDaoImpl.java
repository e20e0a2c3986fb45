/*
 * Maps sync logs, cursors and snapshots to rows of t_synclog, t_cursor and t_snapshot using the
 * BaseDao helpers writable, query, first and value. Writes build ContentValues keyed by column
 * name, and reads turn each row back with readCursor or readLog. The two multi-row writes run
 * inside db.runInTransaction, so an exception rolls back the whole group; every other method
 * issues a single statement.
 */
package websocket.common.plugin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;

import java.util.List;

import jaldalix.common.plugin.BaseDao;
import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;

/**
 * SyncLogDao over the Room database. Writes of several rows run in one transaction.
 */
public class SyncLogDaoImpl extends BaseDao implements SyncLogDao {
    public SyncLogDaoImpl(RoomDatabase db) {
        super(db);
    }

    /**
     * Stores the snapshot the logs were merged into and deletes those logs, together. True when
     * logs were deleted.
     */
    @Override
    public boolean saveSnapshotAndDeleteLogs(final SyncSnapshot snapshot, final SyncLogItem[] items) {
        // A one-element array lets the Runnable report the count, because an anonymous class can
        // only capture effectively final locals.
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
                values.put("bucket", value(snapshot.scope));
                // The enum is stored by its ordinal, and null stays null; reordering StorageType
                // constants would change the meaning of rows already stored.
                values.put("data_type", (snapshot.storageType == null ? null : snapshot.storageType.ordinal()));
                values.put("ts", snapshot.timestamp);
                writable().insert("t_snapshot", SQLiteDatabase.CONFLICT_REPLACE, values);
                // Deleting inside the same transaction means a failure here also undoes the
                // snapshot insert.
                deleted[0] = deleteLogs(items);
            }
        });
        // True only if at least one log row matched; an empty items array stores the snapshot but
        // returns false.
        return deleted[0] > 0;
    }

    @Override
    public CommandRecord queryCursorByKey(String key) {
        // readCursor sets key to the string form of sync_id, so a record read here carries the key
        // it was looked up by.
        return first(SyncLogDaoImpl::readCursor, "SELECT * FROM `t_cursor` WHERE `sync_id` = ?", key);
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
                    values.put("bucket", value(item.scope));
                    values.put("user_id", item.version);
                    values.put("did", item.did);
                    values.put("business", item.businessId);
                    values.put("data", item.data);
                    values.put("md5", item.md5);
                    values.put("consume_type", value(item.sourceType));
                    values.put("status", value(item.status));
                    values.put("data_type", (item.storageType == null ? null : item.storageType.ordinal()));
                    values.put("ts", item.timestamp);
                    writable().insert("t_synclog", SQLiteDatabase.CONFLICT_REPLACE, values);
                }
                // Insert-or-ignore creates the row with all its cursors only if it is missing. The
                // update then rewrites every column except server_cursor and report_cursor.
                // Example: an existing row with server 50, report 40 and client 10, given a record
                // with client 20 and server 0, ends as client 20, server 50, report 40.
                writable().insert("t_cursor", SQLiteDatabase.CONFLICT_IGNORE, cursorValues(cursor));
                ContentValues values = cursorValues(cursor);
                values.remove("server_cursor");
                values.remove("report_cursor");
                writable().update("t_cursor", SQLiteDatabase.CONFLICT_NONE, values,
                        "`sync_id` = ?", new Object[]{cursor.syncId});
            }
        });
    }

    @Override
    public int deleteLogs(SyncLogItem[] items) {
        int deleted = 0;
        for (SyncLogItem item : items) {
            // Each item deletes the rows matching both its sync id and cursor, and the matched
            // counts are summed; an empty array returns 0. Called directly, this runs outside any
            // transaction.
            deleted += writable().delete("t_synclog", "`sync_id` = ? AND `sync_cursor` = ?",
                    new Object[]{item.syncId, item.cursor});
        }
        return deleted;
    }

    @Override
    public void markSnapshotNotified(SyncSnapshot snapshot) {
        ContentValues values = new ContentValues();
        values.put("notified", snapshot.notifiedCursor);
        // Only the notified column changes, on the row matching both sync_id and business_id.
        writable().update("t_snapshot", SQLiteDatabase.CONFLICT_NONE, values,
                "`sync_id` = ? AND `business_id` = ?", new Object[]{snapshot.syncId, snapshot.businessId});
    }

    @Override
    public List<CommandRecord> queryCursors(String did) {
        return query(SyncLogDaoImpl::readCursor, "SELECT * FROM `t_cursor` WHERE `did` = ?", did);
    }

    @Override
    public void deleteLogsBySyncId(long syncId) {
        // Removes every log of that sync id, whatever its cursor.
        writable().delete("t_synclog", "`sync_id` = ?", new Object[]{syncId});
    }

    @Override
    public void deleteCursorBySyncId(long syncId) {
        writable().delete("t_cursor", "`sync_id` = ?", new Object[]{syncId});
    }

    @Override
    public void insertCursor(CommandRecord record) {
        // Unlike saveCursorLogs, this replaces the whole row, including server_cursor and
        // report_cursor.
        writable().insert("t_cursor", SQLiteDatabase.CONFLICT_REPLACE, cursorValues(record));
    }

    @Override
    public CommandRecord queryCursorWithDid(SyncTarget type, String did, String userId) {
        return first(SyncLogDaoImpl::readCursor,
                "SELECT * FROM `t_cursor` WHERE `bucket` = ? AND `did` = ? AND `uid` = ?",
                value(type), did, userId);
    }

    @Override
    public List<SyncLogItem> queryLogs(long syncId, int limit, int offset) {
        // Pages through one sync id's logs in ascending cursor order; limit 100 with offset 200
        // returns the 201st to 300th logs.
        return query(SyncLogDaoImpl::readLog,
                "SELECT * FROM `t_synclog` WHERE `sync_id` = ? ORDER BY `sync_cursor` LIMIT ? OFFSET ?",
                syncId, limit, offset);
    }

    @Override
    public List<SyncLogItem> queryLogsForUpload(String did, String userId, long businessId, SyncMode mode) {
        // Returns only logs of the given consume mode, in ascending cursor order, so they can be
        // uploaded in sequence.
        return query(SyncLogDaoImpl::readLog, "SELECT * FROM `t_synclog` WHERE `did` = ? AND "
                        + "`user_id` = ? AND `business` = ? AND `consume_type` = ? ORDER BY `sync_cursor`",
                did, userId, businessId, value(mode));
    }

    @Override
    public void deleteLogsRange(long minCursor, long maxCursor) {
        // BETWEEN includes both ends and applies to every sync id: min 5 and max 8 deletes cursors
        // 5, 6, 7 and 8 of all sync ids.
        writable().delete("t_synclog", "`sync_cursor` BETWEEN ? AND ?",
                new Object[]{minCursor, maxCursor});
    }

    @Override
    public void updateReportCursor(String key, long lastId) {
        ContentValues values = new ContentValues();
        // Only report_cursor changes, leaving the other cursors of the row as they are.
        values.put("report_cursor", lastId);
        writable().update("t_cursor", SQLiteDatabase.CONFLICT_NONE, values,
                "`sync_id` = ?", new Object[]{key});
    }

    /**
     * Column mapping: business goes to bucket, cursor to client_cursor and lastId to
     * report_cursor; saveCursorLogs strips the last two out of a copy before its update.
     */
    private static ContentValues cursorValues(CommandRecord record) {
        ContentValues values = new ContentValues();
        values.put("sync_id", record.syncId);
        values.put("bucket", value(record.business));
        values.put("did", record.did);
        values.put("uid", record.userId);
        values.put("server_cursor", record.serverCursor);
        values.put("client_cursor", record.cursor);
        values.put("report_cursor", record.lastId);
        return values;
    }

    private static CommandRecord readCursor(Cursor c) {
        CommandRecord record = new CommandRecord();
        record.syncId = number(c, "sync_id");
        // key is derived here rather than stored, so it always equals the string form of sync_id.
        record.key = String.valueOf(record.syncId);
        record.business = storedBucket(c);
        record.did = text(c, "did");
        record.userId = text(c, "uid");
        record.serverCursor = number(c, "server_cursor");
        record.cursor = number(c, "client_cursor");
        record.lastId = number(c, "report_cursor");
        return record;
    }

    private static SyncLogItem readLog(Cursor c) {
        SyncLogItem item = new SyncLogItem();
        item.syncId = number(c, "sync_id");
        item.cursor = number(c, "sync_cursor");
        item.scope = storedBucket(c);
        item.version = text(c, "user_id");
        item.did = text(c, "did");
        item.businessId = number(c, "business");
        item.data = blob(c, "data");
        item.md5 = text(c, "md5");
        item.sourceType = consumeType(c);
        Integer status = nullableInt(c, "status");
        // A null status column stays null instead of being passed to fromCode.
        item.status = status == null ? null : ValidityState.fromCode(status);
        item.storageType = StorageType.of(nullableInt(c, "data_type"));
        item.timestamp = number(c, "ts");
        return item;
    }
}
