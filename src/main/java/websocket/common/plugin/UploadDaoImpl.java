/*
 * Maps OutboundMessage fields to t_upload_synclog columns: sequence goes in cursor, version in uid
 * and business in bucket, and read maps them back the same way. insert stores the new row id in
 * message.index, which update later matches on. The three queries return rows in ascending id
 * order, up to their limit.
 */
package websocket.common.plugin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;

import java.util.List;

import jaldalix.common.plugin.BaseDao;
import jaldalix.common.plugin.SyncTarget;

/**
 * UploadDao over the Room database. Records not yet given a sync id have sync_id 0.
 */
public class UploadDaoImpl extends BaseDao implements UploadDao {
    public UploadDaoImpl(RoomDatabase db) {
        super(db);
    }

    @Override
    public void insert(OutboundMessage message) {
        ContentValues values = new ContentValues();
        values.put("business_id", message.businessId);
        values.put("sync_id", message.syncId);
        values.put("cursor", message.sequence);
        values.put("data", message.data);
        values.put("did", message.did);
        values.put("uid", message.version);
        values.put("bucket", value(message.business));
        // With CONFLICT_REPLACE, a clashing row is replaced instead of the insert failing, and the
        // returned row id becomes the message's index.
        message.index = writable().insert("t_upload_synclog", SQLiteDatabase.CONFLICT_REPLACE, values);
    }

    @Override
    public List<OutboundMessage> queryUploadRecords(long syncId, int limit) {
        return query(UploadDaoImpl::read,
                "SELECT * FROM `t_upload_synclog` WHERE `sync_id` = ? ORDER BY `id` LIMIT ?", syncId, limit);
    }

    @Override
    public void deleteAll() {
        writable().delete("t_upload_synclog", null, null);
    }

    /**
     * Writes the sync id each record was given.
     */
    @Override
    public int update(List<OutboundMessage> records) {
        int updated = 0;
        for (OutboundMessage record : records) {
            ContentValues values = new ContentValues();
            values.put("sync_id", record.syncId);
            // Rows are matched by the stored id, so a record whose index names no row adds 0. An
            // empty list returns 0 and changes nothing.
            updated += writable().update("t_upload_synclog", SQLiteDatabase.CONFLICT_NONE, values,
                    "`id` = ?", new Object[]{record.index});
        }
        return updated;
    }

    @Override
    public void deleteRange(long minId, long maxId) {
        // BETWEEN includes both ends, so minId 3 and maxId 5 delete ids 3, 4 and 5. A minId above
        // maxId deletes nothing.
        writable().delete("t_upload_synclog", "`id` BETWEEN ? AND ?", new Object[]{minId, maxId});
    }

    @Override
    public List<OutboundMessage> queryUploadRecordsByDid(SyncTarget type, String did, String userId, int limit) {
        return query(UploadDaoImpl::read, "SELECT * FROM `t_upload_synclog` WHERE `sync_id` = 0 AND "
                + "`bucket` = ? AND `did` = ? AND `uid` = ? ORDER BY `id` LIMIT ?", value(type), did, userId, limit);
    }

    @Override
    public List<OutboundMessage> queryUploadRecordsByType(SyncTarget type, String did, int limit) {
        // Unlike queryUploadRecordsByDid, this does not filter on uid, so it returns the device's
        // sync_id 0 rows of that bucket for every user.
        return query(UploadDaoImpl::read, "SELECT * FROM `t_upload_synclog` WHERE `sync_id` = 0 AND "
                + "`bucket` = ? AND `did` = ? ORDER BY `id` LIMIT ?", value(type), did, limit);
    }

    private static OutboundMessage read(Cursor c) {
        OutboundMessage message = new OutboundMessage();
        message.index = number(c, "id");
        message.businessId = number(c, "business_id");
        message.syncId = number(c, "sync_id");
        message.sequence = number(c, "cursor");
        message.data = blob(c, "data");
        message.did = text(c, "did");
        message.version = text(c, "uid");
        message.business = storedBucket(c);
        return message;
    }
}
