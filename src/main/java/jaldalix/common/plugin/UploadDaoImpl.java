/*
 * Stores the upload queue in t_report_synclog with plain SQL through BaseDao and maps rows with
 * UPLOAD. Each lookup returns at most limit rows in ascending id order, so the lowest ids come
 * first.
 */
package jaldalix.common.plugin;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.List;

/**
 * UploadDao over the V2 database: the upload queue t_report_synclog, read in id order.
 */
public class UploadDaoImpl extends BaseDao implements UploadDao {
    private static final Row<Upload> UPLOAD = new Row<Upload>() {
        @Override
        public Upload read(Cursor c) {
            Upload u = new Upload();
            u.id = number(c, "id");
            u.syncId = text(c, "sync_id");
            u.business = number(c, "business");
            u.did = text(c, "did");
            u.uid = text(c, "uid");
            u.bucket = bucket(c);
            u.cursor = number(c, "cursor");
            u.data = blob(c, "data");
            u.md5 = text(c, "md5");
            return u;
        }
    };

    public UploadDaoImpl(RoomDatabase db) {
        super(db);
    }

    @Override
    public long insert(Upload u) {
        // The id column is not written here, and this is a plain INSERT, so a clash on a unique
        // key fails instead of replacing the stored row.
        return insert("INSERT INTO t_report_synclog (sync_id, business, did, uid, bucket, cursor, data, md5)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", u.syncId, u.business, u.did, u.uid,
                SyncTargetConverter.toValue(u.bucket), u.cursor, u.data, u.md5);
    }

    @Override
    public void clear() {
        // Empties the whole queue for every device and user.
        write("DELETE FROM t_report_synclog");
    }

    @Override
    public int update(List<Upload> uploads) {
        int count = 0;
        for (Upload u : uploads) {
            // Every column except id is rewritten from the object, and the row is matched by id;
            // the returned count adds up write's result for each upload.
            count += write("UPDATE t_report_synclog SET sync_id = ?, business = ?, did = ?, uid = ?, bucket = ?,"
                            + " cursor = ?, data = ?, md5 = ? WHERE id = ?", u.syncId, u.business, u.did, u.uid,
                    SyncTargetConverter.toValue(u.bucket), u.cursor, u.data, u.md5, u.id);
        }
        return count;
    }

    @Override
    public List<Upload> queryByBucketAndDid(SyncTarget bucket, String did, int limit) {
        return query(UPLOAD, "SELECT * FROM t_report_synclog WHERE bucket = ? AND did = ? ORDER BY id LIMIT ?",
                SyncTargetConverter.toValue(bucket), did, limit);
    }

    @Override
    public List<Upload> queryByBucketAndUser(SyncTarget bucket, String did, String uid, int limit) {
        // Like the device query with uid added, so only this user's uploads on this device and
        // bucket match.
        return query(UPLOAD, "SELECT * FROM t_report_synclog WHERE bucket = ? AND did = ? AND uid = ? ORDER BY id"
                + " LIMIT ?", SyncTargetConverter.toValue(bucket), did, uid, limit);
    }

    @Override
    public List<Upload> queryBySyncId(String syncId, int limit) {
        return query(UPLOAD, "SELECT * FROM t_report_synclog WHERE sync_id = ? ORDER BY id LIMIT ?", syncId, limit);
    }

    @Override
    public void deleteBetween(long start, long end) {
        // BETWEEN includes both ends: start 5 and end 9 delete ids 5, 6, 7, 8 and 9, where
        // present.
        write("DELETE FROM t_report_synclog WHERE id BETWEEN ? AND ?", start, end);
    }
}
