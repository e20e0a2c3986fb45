package websocket.common.plugin;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.squareup.wire.WireEnum;

import java.util.ArrayList;
import java.util.List;

import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;

/**
 * What the hand-written V1 DAOs share: row queries with bound arguments, the writable database
 * and the enum columns (stored as their numbers).
 */
final class DaoSupport {
    interface Row<T> {
        T read(Cursor c);
    }

    private DaoSupport() {
    }

    static <T> List<T> query(RoomDatabase db, Row<T> row, String sql, Object... args) {
        Cursor c = db.query(sql, args);
        try {
            List<T> result = new ArrayList<>();
            while (c.moveToNext()) {
                result.add(row.read(c));
            }
            return result;
        } finally {
            c.close();
        }
    }

    static <T> T first(RoomDatabase db, Row<T> row, String sql, Object... args) {
        List<T> result = query(db, row, sql + " LIMIT 1", args);
        return result.isEmpty() ? null : result.get(0);
    }

    static SupportSQLiteDatabase writable(RoomDatabase db) {
        return db.getOpenHelper().getWritableDatabase();
    }

    static Integer value(WireEnum e) {
        return e == null ? null : e.getValue();
    }

    static Integer value(StorageType type) {
        return type == null ? null : type.ordinal();
    }

    static long getLong(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    static String getString(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    static byte[] getBlob(Cursor c, String column) {
        return c.getBlob(c.getColumnIndexOrThrow(column));
    }

    static Integer getInt(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getInt(i);
    }

    static SyncTarget bucket(Cursor c) {
        Integer v = getInt(c, "bucket");
        return v == null ? null : SyncTarget.fromValue(v);
    }

    static SyncMode consumeType(Cursor c) {
        Integer v = getInt(c, "consume_type");
        return v == null ? null : SyncMode.fromValue(v);
    }

    static StorageType storageType(Cursor c) {
        Integer v = getInt(c, "data_type");
        return v == null ? null : StorageType.values()[v];
    }
}
