/*
 * Declares the three DAOs the Room database serves; syncDao, logDao and uploadDao only forward to
 * the abstract getters, so each returns whatever its getter returns.
 */
package jaldalix.common.plugin;

import androidx.room.RoomDatabase;

/**
 * The V2 store's Room database (bd_sync_sdk_v2.db); AppDatabase_Impl is its implementation.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract SyncLogDao getSyncLogDao();

    public abstract UploadDao getUploadDao();

    public abstract SyncCursorDao getSyncCursorDao();

    public SyncCursorDao syncDao() {
        return getSyncCursorDao();
    }

    public SyncLogDao logDao() {
        return getSyncLogDao();
    }

    public UploadDao uploadDao() {
        return getUploadDao();
    }
}
