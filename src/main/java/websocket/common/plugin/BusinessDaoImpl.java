/*
 * Writes each SyncInfo as one t_business row and reads rows back for a set of business ids,
 * turning each result row into a SyncInfo through read.
 */
package websocket.common.plugin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

import jaldalix.common.plugin.BaseDao;

/**
 * BusinessDao over the Room database; rows are replaced by business id.
 */
public class BusinessDaoImpl extends BaseDao implements BusinessDao {
    public BusinessDaoImpl(RoomDatabase db) {
        super(db);
    }

    @Override
    public void insertBusinessInfo(SyncInfo[] infos) {
        for (SyncInfo info : infos) {
            ContentValues values = new ContentValues();
            values.put("business_id", info.businessId);
            values.put("bucket", value(info.bucket));
            values.put("consume_type", value(info.consumeType));
            // CONFLICT_REPLACE removes any row the new one conflicts with and inserts it, instead
            // of failing the insert.
            writable().insert("t_business", SQLiteDatabase.CONFLICT_REPLACE, values);
        }
    }

    @Override
    public List<SyncInfo> queryByIds(Long[] ids) {
        // One placeholder per id, so three ids give "?,?,?" and the ids are bound as arguments
        // rather than spliced into the SQL.
        String marks = TextUtils.join(",", Collections.nCopies(ids.length, "?"));
        return query(BusinessDaoImpl::read,
                "SELECT * FROM `t_business` WHERE `business_id` IN (" + marks + ")", (Object[]) ids);
    }

    /**
     * Builds one SyncInfo from the cursor's current row.
     */
    private static SyncInfo read(Cursor c) {
        SyncInfo info = new SyncInfo();
        info.businessId = number(c, "business_id");
        info.bucket = storedBucket(c);
        info.consumeType = consumeType(c);
        return info;
    }
}
