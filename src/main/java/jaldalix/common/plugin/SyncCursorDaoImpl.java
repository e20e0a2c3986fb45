/*
 * Runs plain SQL through BaseDao's query, first, insert and write, and turns each result row into
 * a SyncCursor or Business with a Row mapper. All cursor reads share the CURSOR mapper. Inserts go
 * one statement per row, and the IN queries bind one argument for each sync id in the list.
 */
package jaldalix.common.plugin;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.List;

/**
 * SyncCursorDao over the V2 database.
 */
public class SyncCursorDaoImpl extends BaseDao implements SyncCursorDao {
    /**
     * Maps one t_sync_cursor row, where column and field names differ: uid fills version,
     * recv_cursor fills cursor and report_cursor fills lastSeq.
     */
    private static final Row<SyncCursor> CURSOR = new Row<SyncCursor>() {
        @Override
        public SyncCursor read(Cursor c) {
            SyncCursor cursor = new SyncCursor();
            cursor.syncId = text(c, "sync_id");
            cursor.did = text(c, "did");
            cursor.version = text(c, "uid");
            // topic_type is read as a nullable int, so a row without one leaves topicType null
            // rather than 0.
            cursor.topicType = nullableInt(c, "topic_type");
            cursor.business = bucket(c);
            cursor.cursor = number(c, "recv_cursor");
            cursor.lastSeq = number(c, "report_cursor");
            return cursor;
        }
    };

    public SyncCursorDaoImpl(RoomDatabase db) {
        super(db);
    }

    @Override
    public List<SyncCursor> findBySyncIds(List<String> syncIds) {
        return query(CURSOR, "SELECT * FROM t_sync_cursor WHERE sync_id IN " + in(syncIds.size()), syncIds.toArray());
    }

    @Override
    public SyncCursor findById(long id) {
        // The numeric id is matched as text against sync_id, so id 42 finds only the row whose
        // sync_id is "42".
        return first(CURSOR, "SELECT * FROM t_sync_cursor WHERE sync_id = ?", String.valueOf(id));
    }

    @Override
    public List<SyncCursor> findByDid(String did) {
        return query(CURSOR, "SELECT * FROM t_sync_cursor WHERE did = ?", did);
    }

    @Override
    public List<SyncCursor> getAll() {
        return query(CURSOR, "SELECT * FROM t_sync_cursor");
    }

    @Override
    public List<Business> getBusinesses() {
        return query(new Row<Business>() {
            @Override
            public Business read(Cursor c) {
                Business business = new Business();
                business.id = number(c, "id");
                business.consumeType = consumeType(c);
                business.bucket = bucket(c);
                return business;
            }
        }, "SELECT * FROM t_business");
    }

    @Override
    public void insertBusinesses(List<Business> businesses) {
        for (Business b : businesses) {
            // INSERT OR REPLACE makes a row that clashes with a stored one on a unique key replace
            // it instead of failing, so writing the same list twice does not throw.
            insert("INSERT OR REPLACE INTO t_business (id, consume_type, bucket) VALUES (?, ?, ?)",
                    b.id, value(b.consumeType), SyncTargetConverter.toValue(b.bucket));
        }
    }

    @Override
    public void insertCursors(List<SyncCursor> cursors) {
        for (SyncCursor c : cursors) {
            insert("INSERT OR REPLACE INTO t_sync_cursor (sync_id, did, uid, topic_type, bucket, recv_cursor,"
                            + " report_cursor) VALUES (?, ?, ?, ?, ?, ?, ?)", c.syncId, c.did, c.version, c.topicType,
                    SyncTargetConverter.toValue(c.business), c.cursor, c.lastSeq);
        }
    }

    @Override
    public void deleteByIds(List<String> syncIds) {
        // The list's elements become the bound arguments in order, one for each placeholder of the
        // IN list.
        write("DELETE FROM t_sync_cursor WHERE sync_id IN " + in(syncIds.size()), syncIds.toArray());
    }

    @Override
    public void deleteSyncCursor(String syncId) {
        write("DELETE FROM t_sync_cursor WHERE sync_id = ?", syncId);
    }

    @Override
    public int updateCursorSeq(String syncId, long seq) {
        // Only report_cursor changes; recv_cursor keeps its value.
        return write("UPDATE t_sync_cursor SET report_cursor = ? WHERE sync_id = ?", seq, syncId);
    }
}
