/*
 * Runs raw SQL against the RoomDatabase a subclass passes in, for both reads and writes. Reads go
 * through query, which maps each cursor row with a Row callback; first builds on query. Writes
 * compile a statement, bind the arguments and run it as an insert or an update/delete. The static
 * helpers read columns by name and turn enum columns into their types, keeping SQL NULL as null
 * where they check for it.
 */
package jaldalix.common.plugin;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.squareup.wire.WireEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the hand-written DAOs of both stores share: queries with bound parameters mapped row by row, and writes.
 */
public abstract class BaseDao {
    public interface Row<T> {
        T read(Cursor c);
    }

    protected final RoomDatabase db;

    protected BaseDao(RoomDatabase db) {
        this.db = db;
    }

    protected <T> List<T> query(Row<T> row, String sql, Object... args) {
        List<T> list = new ArrayList<>();
        // The cursor is closed even when row.read throws.
        try (Cursor c = db.query(sql, args)) {
            while (c.moveToNext()) {
                list.add(row.read(c));
            }
        }
        return list;
    }

    protected <T> T first(Row<T> row, String sql, Object... args) {
        // The sql must not carry its own LIMIT; no rows gives null.
        List<T> list = query(row, sql + " LIMIT 1", args);
        return list.isEmpty() ? null : list.get(0);
    }

    protected long insert(String sql, Object... args) {
        return execute(true, sql, args);
    }

    protected int write(String sql, Object... args) {
        return (int) execute(false, sql, args);
    }

    protected SupportSQLiteDatabase writable() {
        return db.getOpenHelper().getWritableDatabase();
    }

    private long execute(boolean insert, String sql, Object[] args) {
        try (SupportSQLiteStatement st = db.compileStatement(sql)) {
            SimpleSQLiteQuery.bind(st, args);
            // executeInsert gives the new row id, and executeUpdateDelete gives the count of rows
            // changed.
            return insert ? st.executeInsert() : st.executeUpdateDelete();
        } catch (IOException e) {
            // The only checked exception here comes from closing the statement, so it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** "(?,?,...)" with n parameters, for IN clauses. */
    protected static String in(int n) {
        // For example, in(3) gives "(?,?,?)" for three bound values.
        return "(" + String.join(",", Collections.nCopies(n, "?")) + ")";
    }

    protected static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    protected static long number(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    protected static Integer nullableInt(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        // NULL is checked first so that it stays null.
        return c.isNull(i) ? null : c.getInt(i);
    }

    protected static byte[] blob(Cursor c, String column) {
        return c.getBlob(c.getColumnIndexOrThrow(column));
    }

    protected static SyncTarget bucket(Cursor c) {
        // Unlike storedBucket, this maps the number through SyncTargetConverter.
        return SyncTargetConverter.fromValue((int) number(c, "bucket"));
    }

    protected static SyncMode consumeType(Cursor c) {
        Integer value = nullableInt(c, "consume_type");
        return value == null ? null : SyncMode.fromValue(value);
    }

    /** The bucket column as stored: null for SQL NULL. */
    protected static SyncTarget storedBucket(Cursor c) {
        Integer value = nullableInt(c, "bucket");
        return value == null ? null : SyncTarget.fromValue(value);
    }

    static DataType dataType(Cursor c) {
        Integer value = nullableInt(c, "data_type");
        // Numbers other than 1 or 2 become Increment through the converter.
        return value == null ? null : DataTypeConverter.fromValue(value);
    }

    /** The wire number of an enum column, or null for SQL NULL. */
    protected static Integer value(WireEnum e) {
        return e == null ? null : e.getValue();
    }
}
