package websocket.common.plugin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * BusinessDao over the Room database; rows are replaced by business id.
 */
public class BusinessDaoImpl implements BusinessDao {
    private final RoomDatabase db;

    public BusinessDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public void insertBusinessInfo(SyncInfo[] infos) {
        for (SyncInfo info : infos) {
            ContentValues values = new ContentValues();
            values.put("business_id", info.businessId);
            values.put("bucket", DaoSupport.value(info.snapshot));
            values.put("consume_type", DaoSupport.value(info.uploadItem));
            DaoSupport.writable(db).insert("t_business", SQLiteDatabase.CONFLICT_REPLACE, values);
        }
    }

    @Override
    public List<SyncInfo> queryByIds(Long[] ids) {
        String marks = TextUtils.join(",", Collections.nCopies(ids.length, "?"));
        return DaoSupport.query(db, BusinessDaoImpl::read,
                "SELECT * FROM `t_business` WHERE `business_id` IN (" + marks + ")", (Object[]) ids);
    }

    private static SyncInfo read(Cursor c) {
        SyncInfo info = new SyncInfo();
        info.businessId = DaoSupport.getLong(c, "business_id");
        info.snapshot = DaoSupport.bucket(c);
        info.uploadItem = DaoSupport.consumeType(c);
        return info;
    }
}
