/*
 * Keeps received logs in t_synclog and merged snapshots in t_snapshot with plain SQL through
 * BaseDao, mapping rows with the LOG and SNAPSHOT readers. Both paged log queries append ORDER, so
 * their argument lists end with the limit and then the offset. A log is addressed by its sync id
 * and sync cursor, a snapshot by its sync id and business.
 */
package jaldalix.common.plugin;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.List;
import java.util.Set;

/**
 * SyncLogDao over the V2 database. Logs are read in sync id and cursor order; seq and fromSeq are
 * the number of rows to skip, and querySnapshots reads the rows from (inclusive) to (exclusive).
 */
public class SyncLogDaoImpl extends BaseDao implements SyncLogDao {
    /**
     * Enum columns come back through consumeType, dataType and bucket, the readers matching the
     * value and SyncTargetConverter calls used when writing.
     */
    private static final Row<SyncLog> LOG = new Row<SyncLog>() {
        @Override
        public SyncLog read(Cursor c) {
            SyncLog log = new SyncLog();
            log.syncId = text(c, "sync_id");
            log.did = text(c, "did");
            log.uid = text(c, "uid");
            log.syncCursor = number(c, "sync_cursor");
            log.data = blob(c, "data");
            log.md5 = text(c, "md5");
            log.business = number(c, "business");
            log.consumeType = consumeType(c);
            log.dataType = dataType(c);
            log.publishTs = number(c, "publish_ts");
            log.receiveTs = number(c, "receive_ts");
            log.bucket = bucket(c);
            return log;
        }
    };
    private static final Row<SyncSnapshot> SNAPSHOT = new Row<SyncSnapshot>() {
        @Override
        public SyncSnapshot read(Cursor c) {
            SyncSnapshot s = new SyncSnapshot();
            s.syncId = text(c, "sync_id");
            s.business = number(c, "business");
            s.uid = text(c, "uid");
            s.did = text(c, "did");
            s.cursor = number(c, "cursor");
            s.data = blob(c, "data");
            s.notified = number(c, "notified");
            s.bucket = bucket(c);
            s.dataType = dataType(c);
            s.publishTs = number(c, "publish_ts");
            s.receiveTs = number(c, "receive_ts");
            s.consumeType = consumeType(c);
            s.patchCnt = (int) number(c, "patch_cnt");
            return s;
        }
    };
    /**
     * Sorting by sync id and then cursor keeps each sync id's logs together in cursor order, which
     * AckManager relies on when it cuts a page into groups of one sync id.
     */
    private static final String ORDER = " ORDER BY sync_id, sync_cursor LIMIT ? OFFSET ?";

    public SyncLogDaoImpl(RoomDatabase db) {
        super(db);
    }

    @Override
    public void insertLogs(List<SyncLog> logs) {
        // One statement per log; a log clashing with a stored row on a unique key replaces it.
        for (SyncLog l : logs) {
            insert("INSERT OR REPLACE INTO t_synclog (sync_id, did, uid, sync_cursor, data, md5, business, consume_type,"
                            + " data_type, publish_ts, receive_ts, bucket) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    l.syncId, l.did, l.uid, l.syncCursor, l.data, l.md5, l.business, value(l.consumeType),
                    value(l.dataType), l.publishTs, l.receiveTs, SyncTargetConverter.toValue(l.bucket));
        }
    }

    @Override
    public int delete(List<SyncLog> logs) {
        // Adds up write's result for each log, matched by both its sync id and its sync cursor.
        int count = 0;
        for (SyncLog l : logs) {
            count += write("DELETE FROM t_synclog WHERE sync_id = ? AND sync_cursor = ?", l.syncId, l.syncCursor);
        }
        return count;
    }

    @Override
    public void deleteLogsOf(String syncId) {
        write("DELETE FROM t_synclog WHERE sync_id = ?", syncId);
    }

    @Override
    public List<SyncLog> queryLogs(Set<Long> businesses, int seq, int count) {
        // Room for one argument per business plus the limit and offset that ORDER appends.
        Object[] args = new Object[businesses.size() + 2];
        System.arraycopy(businesses.toArray(), 0, args, 0, businesses.size());
        // Limit goes before offset to match ORDER: businesses {7, 9} with seq 50 and count 50 give
        // args [7, 9, 50, 50], which reads rows 51 to 100.
        args[args.length - 2] = count;
        args[args.length - 1] = seq;
        return query(LOG, "SELECT * FROM t_synclog WHERE business IN " + in(businesses.size()) + ORDER, args);
    }

    @Override
    public List<SyncLog> queryOneByOne(long business, int fromSeq, SyncMode mode, int limit) {
        // Arguments follow the placeholders: business, the mode's stored value, then limit and
        // fromSeq for ORDER.
        return query(LOG, "SELECT * FROM t_synclog WHERE business = ? AND consume_type = ?" + ORDER, business,
                value(mode), limit, fromSeq);
    }

    @Override
    public SyncSnapshot querySnapshot(String syncId, long business) {
        // AckManager treats a null result as no snapshot yet and starts a new one.
        return first(SNAPSHOT, "SELECT * FROM t_snapshot WHERE sync_id = ? AND business = ?", syncId, business);
    }

    @Override
    public List<SyncSnapshot> querySnapshots(int from, int to) {
        // LIMIT is the width of the range and OFFSET its start, so from 20 and to 30 read the 21st
        // to 30th snapshots in sync id and business order.
        return query(SNAPSHOT, "SELECT * FROM t_snapshot ORDER BY sync_id, business LIMIT ? OFFSET ?", to - from, from);
    }

    @Override
    public long insertSnapshot(SyncSnapshot s) {
        return insert("INSERT OR REPLACE INTO t_snapshot (sync_id, business, uid, did, cursor, data, notified, bucket,"
                        + " data_type, publish_ts, receive_ts, consume_type, patch_cnt) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                        + " ?, ?)", s.syncId, s.business, s.uid, s.did, s.cursor, s.data, s.notified,
                SyncTargetConverter.toValue(s.bucket), value(s.dataType), s.publishTs, s.receiveTs, value(s.consumeType),
                s.patchCnt);
    }

    @Override
    public void updateSnapshot(SyncSnapshot s) {
        // Every column except the sync id and business key is overwritten from the object, so a
        // null data or text field stores NULL.
        write("UPDATE t_snapshot SET uid = ?, did = ?, cursor = ?, data = ?, notified = ?, bucket = ?, data_type = ?,"
                        + " publish_ts = ?, receive_ts = ?, consume_type = ?, patch_cnt = ? WHERE sync_id = ? AND business = ?",
                s.uid, s.did, s.cursor, s.data, s.notified, SyncTargetConverter.toValue(s.bucket), value(s.dataType),
                s.publishTs, s.receiveTs, value(s.consumeType), s.patchCnt, s.syncId, s.business);
    }

    @Override
    public void deleteSnapshotOf(String syncId) {
        // Removes the snapshots of the sync id under every business.
        write("DELETE FROM t_snapshot WHERE sync_id = ?", syncId);
    }
}
