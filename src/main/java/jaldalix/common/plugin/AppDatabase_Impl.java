/*
 * Builds and checks a SQLite database of five sync tables through the androidx Room runtime, and
 * hands out the three DAOs that read and write it. createOpenHelper wraps a RoomOpenHelper
 * delegate that creates, drops and verifies the tables, so Room can create a fresh file, verify an
 * upgraded one and then open it. The same five table names appear in createAllTables,
 * dropAllTables, validateMigration, createInvalidationTracker and clearAllTables, so a schema
 * change has to be made in all of them and in the identity hash. Every method first asks
 * PatchProxy for a replacement result. When it gets a non-null one, the method returns that
 * result, or simply returns, without running its own body.
 */
package jaldalix.common.plugin;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    /**
     * This static redirect is passed to every outer-class PatchProxy.proxy call, including the two
     * step checks in onOpen. Inside the nested delegate, its own field of the same name shadows
     * this one.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * getSyncLogDao fills this field lazily. It is volatile so that the unlocked first read in the
     * getter sees an instance that was fully built under the lock.
     */
    private volatile SyncLogDao syncLogDao;

    /**
     * getUploadDao fills this field lazily, with the same volatile publication rule as syncLogDao.
     */
    private volatile UploadDao uploadDao;

    /**
     * getSyncCursorDao fills this field lazily, with the same volatile publication rule as
     * syncLogDao.
     */
    private volatile SyncCursorDao syncCursorDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // A non-null patch result replaces the whole helper; otherwise the code below builds the
        // default one.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{configuration}, this, changeQuickRedirect, false, "ec791b866d6172ed866f96b25866a90f");
        if (proxy != null) {
            return (SupportSQLiteOpenHelper) proxy.result;
        }
        // Delegate(1) declares schema version 1. RoomOpenHelper compares it with the version
        // stored in the file to choose between creating the tables, migrating them and a plain
        // open.
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            // This field shadows the outer changeQuickRedirect, so the delegate's own methods are
            // patched through it, while onOpen reaches the outer field by qualifying it.
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{_db}, this, changeQuickRedirect, false, "3e75946fedd47a473af661765d7fe7e3");
                if (proxy != null) {
                    return;
                }
                // _db is replaced by the object ZeusTransformUtils.wrapperContextForParams
                // returns, and every statement below runs on that returned object.
                _db = (SupportSQLiteDatabase) ZeusTransformUtils.wrapperContextForParams(_db, SupportSQLiteDatabase.class, "jaldalix.plugin.common.androidx");
                // IF NOT EXISTS makes a repeated run harmless. The column types and NOT NULL flags
                // here must match the expected TableInfo in validateMigration exactly, or a later
                // open throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `t_business` (`id` INTEGER NOT NULL, `consume_type` INTEGER, `bucket` INTEGER, PRIMARY KEY(`id`))");
                // The AUTOINCREMENT id is the only key column, recorded in validateMigration as
                // primary key position 1.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `t_report_synclog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sync_id` TEXT, `business` INTEGER NOT NULL, `did` TEXT, `uid` TEXT, `bucket` INTEGER, `cursor` INTEGER NOT NULL, `data` BLOB, `md5` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `t_sync_cursor` (`sync_id` TEXT NOT NULL, `did` TEXT, `uid` TEXT, `topic_type` INTEGER, `bucket` INTEGER, `recv_cursor` INTEGER NOT NULL, `report_cursor` INTEGER NOT NULL, PRIMARY KEY(`sync_id`))");
                // The composite key (sync_id, sync_cursor) allows one row per cursor value for
                // each sync id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `t_synclog` (`sync_id` TEXT NOT NULL, `did` TEXT, `uid` TEXT, `sync_cursor` INTEGER NOT NULL, `data` BLOB, `md5` TEXT, `business` INTEGER NOT NULL, `consume_type` INTEGER, `data_type` INTEGER, `publish_ts` INTEGER NOT NULL, `receive_ts` INTEGER NOT NULL, `bucket` INTEGER, PRIMARY KEY(`sync_id`, `sync_cursor`))");
                // The composite key (sync_id, business) allows one row per business for each sync
                // id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `t_snapshot` (`sync_id` TEXT NOT NULL, `business` INTEGER NOT NULL, `uid` TEXT, `did` TEXT, `cursor` INTEGER NOT NULL, `data` BLOB, `notified` INTEGER NOT NULL, `bucket` INTEGER, `data_type` INTEGER, `publish_ts` INTEGER NOT NULL, `receive_ts` INTEGER NOT NULL, `consume_type` INTEGER, `patch_cnt` INTEGER NOT NULL, PRIMARY KEY(`sync_id`, `business`))");
                // room_master_table holds a single row with the fixed id 42. INSERT OR REPLACE
                // overwrites that row rather than adding another, and RoomOpenHelper compares its
                // identity_hash with the first hash string passed to it below.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"fe7d14062110ddc890ad361742136953\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{_db}, this, changeQuickRedirect, false, "e623b61c5b0d7169b2591c2a0fea08ab");
                if (proxy != null) {
                    return;
                }
                _db = (SupportSQLiteDatabase) ZeusTransformUtils.wrapperContextForParams(_db, SupportSQLiteDatabase.class, "jaldalix.plugin.common.androidx");
                // Only the five entity tables are dropped. room_master_table stays, and
                // createAllTables later overwrites its row.
                _db.execSQL("DROP TABLE IF EXISTS `t_business`");
                _db.execSQL("DROP TABLE IF EXISTS `t_report_synclog`");
                _db.execSQL("DROP TABLE IF EXISTS `t_sync_cursor`");
                _db.execSQL("DROP TABLE IF EXISTS `t_synclog`");
                _db.execSQL("DROP TABLE IF EXISTS `t_snapshot`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{_db}, this, changeQuickRedirect, false, "dcbba9c4748c866e582069860d834177");
                if (proxy != null) {
                    return;
                }
                _db = (SupportSQLiteDatabase) ZeusTransformUtils.wrapperContextForParams(_db, SupportSQLiteDatabase.class, "jaldalix.plugin.common.androidx");
                // mCallbacks is null when no callbacks were registered. Otherwise each callback
                // runs in list order, cast through preCheckCast first.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0, size = AppDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
                        ((RoomDatabase.Callback) ZeusTransformUtils.preCheckCast(AppDatabase_Impl.this.mCallbacks.get(i), RoomDatabase.Callback.class, "jaldalix.plugin.common.androidx")).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{_db}, this, changeQuickRedirect, false, "1c5ce47097e66641cfbf2c5747e5edf5");
                if (proxy != null) {
                    return;
                }
                _db = (SupportSQLiteDatabase) ZeusTransformUtils.wrapperContextForParams(_db, SupportSQLiteDatabase.class, "jaldalix.plugin.common.androidx");
                // Each step is separately patchable through the outer class's redirect
                PatchProxyResult proxy2 = PatchProxy.proxy(new Object[]{AppDatabase_Impl.this, _db}, null, AppDatabase_Impl.changeQuickRedirect, true, "a21ae46adb3be416f2fb65f0087fd1fa");
                if (proxy2 == null) {
                    AppDatabase_Impl.this.mDatabase = (SupportSQLiteDatabase) ZeusTransformUtils.wrapperContextForParams(_db, SupportSQLiteDatabase.class, "jaldalix.plugin.common.androidx");
                }
                PatchProxyResult proxy3 = PatchProxy.proxy(new Object[]{AppDatabase_Impl.this, _db}, null, AppDatabase_Impl.changeQuickRedirect, true, "4f5274b8160793da30e4d005a733a6e7");
                if (proxy3 == null) {
                    AppDatabase_Impl.this.internalInitInvalidationTracker((SupportSQLiteDatabase) ZeusTransformUtils.wrapperContextForParams(_db, SupportSQLiteDatabase.class, "jaldalix.plugin.common.androidx"));
                }
                // The callbacks receive the wrapped _db from the top of this method, not
                // mDatabase.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0, size = AppDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
                        ((RoomDatabase.Callback) ZeusTransformUtils.preCheckCast(AppDatabase_Impl.this.mCallbacks.get(i), RoomDatabase.Callback.class, "jaldalix.plugin.common.androidx")).onOpen(_db);
                    }
                }
            }

            @Override
            public void validateMigration(SupportSQLiteDatabase _db) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{_db}, this, changeQuickRedirect, false, "c2998fb40b0fe24ab21c5e3e83cd0e26");
                if (proxy != null) {
                    return;
                }
                _db = (SupportSQLiteDatabase) ZeusTransformUtils.wrapperContextForParams(_db, SupportSQLiteDatabase.class, "jaldalix.plugin.common.androidx");
                // This map holds the expected columns. TableInfo.Column takes name, type, notNull
                // and primary key position, where 0 means the column is not in the key. For
                // example, id is INTEGER NOT NULL at key position 1.
                final HashMap<String, TableInfo.Column> _columnsBusiness = new HashMap<String, TableInfo.Column>(3);
                _columnsBusiness.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsBusiness.put("consume_type", new TableInfo.Column("consume_type", "INTEGER", false, 0));
                _columnsBusiness.put("bucket", new TableInfo.Column("bucket", "INTEGER", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBusiness = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBusiness = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBusiness = new TableInfo("t_business", _columnsBusiness, _foreignKeysBusiness, _indicesBusiness);
                // TableInfo.read describes the table actually in the file. equals then compares it
                // with the expected description, including columns, foreign keys and indices.
                final TableInfo _existingBusiness = TableInfo.read(_db, "t_business");
                // Any difference throws and stops the open, and the message carries both the
                // expected and the found description.
                if (!_infoBusiness.equals(_existingBusiness)) {
                    throw new IllegalStateException("Migration didn't properly handle t_business(com.bytedance.sync.v2.presistence.table.Business).\n" +
                            " Expected:\n" + _infoBusiness + "\n" +
                            " Found:\n" + _existingBusiness);
                }
                // The capacity of 9 matches the nine columns declared for t_report_synclog.
                final HashMap<String, TableInfo.Column> _columnsReportSynclog = new HashMap<String, TableInfo.Column>(9);
                _columnsReportSynclog.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsReportSynclog.put("sync_id", new TableInfo.Column("sync_id", "TEXT", false, 0));
                _columnsReportSynclog.put("business", new TableInfo.Column("business", "INTEGER", true, 0));
                _columnsReportSynclog.put("did", new TableInfo.Column("did", "TEXT", false, 0));
                _columnsReportSynclog.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
                _columnsReportSynclog.put("bucket", new TableInfo.Column("bucket", "INTEGER", false, 0));
                // cursor is the only NOT NULL column here apart from id and business, matching the
                // CREATE statement.
                _columnsReportSynclog.put("cursor", new TableInfo.Column("cursor", "INTEGER", true, 0));
                _columnsReportSynclog.put("data", new TableInfo.Column("data", "BLOB", false, 0));
                _columnsReportSynclog.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysReportSynclog = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesReportSynclog = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoReportSynclog = new TableInfo("t_report_synclog", _columnsReportSynclog, _foreignKeysReportSynclog, _indicesReportSynclog);
                final TableInfo _existingReportSynclog = TableInfo.read(_db, "t_report_synclog");
                if (!_infoReportSynclog.equals(_existingReportSynclog)) {
                    throw new IllegalStateException("Migration didn't properly handle t_report_synclog(com.bytedance.sync.v2.presistence.table.UploadItem).\n" +
                            " Expected:\n" + _infoReportSynclog + "\n" +
                            " Found:\n" + _existingReportSynclog);
                }
                // The seven columns here mirror t_sync_cursor, with sync_id as its single key
                // column.
                final HashMap<String, TableInfo.Column> _columnsSyncCursor = new HashMap<String, TableInfo.Column>(7);
                _columnsSyncCursor.put("sync_id", new TableInfo.Column("sync_id", "TEXT", true, 1));
                _columnsSyncCursor.put("did", new TableInfo.Column("did", "TEXT", false, 0));
                _columnsSyncCursor.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
                _columnsSyncCursor.put("topic_type", new TableInfo.Column("topic_type", "INTEGER", false, 0));
                _columnsSyncCursor.put("bucket", new TableInfo.Column("bucket", "INTEGER", false, 0));
                _columnsSyncCursor.put("recv_cursor", new TableInfo.Column("recv_cursor", "INTEGER", true, 0));
                _columnsSyncCursor.put("report_cursor", new TableInfo.Column("report_cursor", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSyncCursor = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSyncCursor = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSyncCursor = new TableInfo("t_sync_cursor", _columnsSyncCursor, _foreignKeysSyncCursor, _indicesSyncCursor);
                final TableInfo _existingSyncCursor = TableInfo.read(_db, "t_sync_cursor");
                if (!_infoSyncCursor.equals(_existingSyncCursor)) {
                    throw new IllegalStateException("Migration didn't properly handle t_sync_cursor(com.bytedance.sync.v2.presistence.table.SyncCursor).\n" +
                            " Expected:\n" + _infoSyncCursor + "\n" +
                            " Found:\n" + _existingSyncCursor);
                }
                // The map has twelve columns, matching the t_synclog CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsSynclog = new HashMap<String, TableInfo.Column>(12);
                _columnsSynclog.put("sync_id", new TableInfo.Column("sync_id", "TEXT", true, 1));
                _columnsSynclog.put("did", new TableInfo.Column("did", "TEXT", false, 0));
                _columnsSynclog.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
                // sync_cursor has position 2 because it is the second column in PRIMARY
                // KEY(sync_id, sync_cursor).
                _columnsSynclog.put("sync_cursor", new TableInfo.Column("sync_cursor", "INTEGER", true, 2));
                _columnsSynclog.put("data", new TableInfo.Column("data", "BLOB", false, 0));
                _columnsSynclog.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
                _columnsSynclog.put("business", new TableInfo.Column("business", "INTEGER", true, 0));
                _columnsSynclog.put("consume_type", new TableInfo.Column("consume_type", "INTEGER", false, 0));
                _columnsSynclog.put("data_type", new TableInfo.Column("data_type", "INTEGER", false, 0));
                _columnsSynclog.put("publish_ts", new TableInfo.Column("publish_ts", "INTEGER", true, 0));
                _columnsSynclog.put("receive_ts", new TableInfo.Column("receive_ts", "INTEGER", true, 0));
                _columnsSynclog.put("bucket", new TableInfo.Column("bucket", "INTEGER", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSynclog = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSynclog = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSynclog = new TableInfo("t_synclog", _columnsSynclog, _foreignKeysSynclog, _indicesSynclog);
                final TableInfo _existingSynclog = TableInfo.read(_db, "t_synclog");
                if (!_infoSynclog.equals(_existingSynclog)) {
                    throw new IllegalStateException("Migration didn't properly handle t_synclog(com.bytedance.sync.v2.presistence.table.SyncLog).\n" +
                            " Expected:\n" + _infoSynclog + "\n" +
                            " Found:\n" + _existingSynclog);
                }
                // The map has thirteen columns, matching the t_snapshot CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsSnapshot = new HashMap<String, TableInfo.Column>(13);
                _columnsSnapshot.put("sync_id", new TableInfo.Column("sync_id", "TEXT", true, 1));
                // business has position 2 as the second column in PRIMARY KEY(sync_id, business).
                _columnsSnapshot.put("business", new TableInfo.Column("business", "INTEGER", true, 2));
                _columnsSnapshot.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
                _columnsSnapshot.put("did", new TableInfo.Column("did", "TEXT", false, 0));
                _columnsSnapshot.put("cursor", new TableInfo.Column("cursor", "INTEGER", true, 0));
                _columnsSnapshot.put("data", new TableInfo.Column("data", "BLOB", false, 0));
                _columnsSnapshot.put("notified", new TableInfo.Column("notified", "INTEGER", true, 0));
                _columnsSnapshot.put("bucket", new TableInfo.Column("bucket", "INTEGER", false, 0));
                _columnsSnapshot.put("data_type", new TableInfo.Column("data_type", "INTEGER", false, 0));
                _columnsSnapshot.put("publish_ts", new TableInfo.Column("publish_ts", "INTEGER", true, 0));
                _columnsSnapshot.put("receive_ts", new TableInfo.Column("receive_ts", "INTEGER", true, 0));
                _columnsSnapshot.put("consume_type", new TableInfo.Column("consume_type", "INTEGER", false, 0));
                _columnsSnapshot.put("patch_cnt", new TableInfo.Column("patch_cnt", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshot = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSnapshot = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSnapshot = new TableInfo("t_snapshot", _columnsSnapshot, _foreignKeysSnapshot, _indicesSnapshot);
                final TableInfo _existingSnapshot = TableInfo.read(_db, "t_snapshot");
                if (!_infoSnapshot.equals(_existingSnapshot)) {
                    throw new IllegalStateException("Migration didn't properly handle t_snapshot(com.bytedance.sync.v2.presistence.table.Snapshot).\n" +
                            " Expected:\n" + _infoSnapshot + "\n" +
                            " Found:\n" + _existingSnapshot);
                }
            }
        }, "fe7d14062110ddc890ad361742136953", "de1ce5ebe32ac4fdd8d12bf5e610d00b");
        // Registering openHelper as the callback routes the create, upgrade and open events of the
        // underlying helper into RoomOpenHelper and then into the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build();
        // The factory from configuration chooses the concrete SupportSQLiteOpenHelper; this method
        // only supplies its configuration.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "b087a7c729ead13056c64794776036b3");
        // The tracker watches exactly these five tables, so a table added to createAllTables must
        // also be listed here for its changes to reach observers.
        return proxy != null ? (InvalidationTracker) proxy.result : new InvalidationTracker(this, "t_business", "t_report_synclog", "t_sync_cursor", "t_synclog", "t_snapshot");
    }

    @Override
    public void clearAllTables() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "35dee6dd4b939241235fd5f0a203143c") != null) {
            return;
        }
        // This call rejects use from the main thread unless the database was configured to allow
        // it.
        super.assertNotMainThread();
        // Getting the writable database can itself open the file and trigger table creation or
        // validation through the delegate.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five DELETEs share one transaction. If any of them throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back, so no table is
            // left half-cleared.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `t_business`");
            _db.execSQL("DELETE FROM `t_report_synclog`");
            _db.execSQL("DELETE FROM `t_sync_cursor`");
            _db.execSQL("DELETE FROM `t_synclog`");
            _db.execSQL("DELETE FROM `t_snapshot`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs in finally, so it happens even after a failed delete. A FULL checkpoint
            // copies the write-ahead log back into the main file, and the result cursor is closed
            // at once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when an enclosing
            // transaction is still open, for example when this is called from within another
            // transaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SyncLogDao getSyncLogDao() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "369515afd14b869ba933c2d13646fe18");
        if (proxy != null) {
            return (SyncLogDao) proxy.result;
        }
        // This is the fast path: once the DAO exists, callers get it without taking the lock.
        if (syncLogDao != null) {
            return syncLogDao;
        }
        // The second null check under the lock means that if two threads both pass the first
        // check, only the first one builds a SyncLogDaoImpl and both return that same instance.
        synchronized (this) {
            if (syncLogDao == null) {
                syncLogDao = new SyncLogDaoImpl(this);
            }
            return syncLogDao;
        }
    }

    @Override
    public UploadDao getUploadDao() {
        // A patch result replaces the DAO; otherwise it follows the same double-checked creation
        // as getSyncLogDao.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "ce37e924cd1ff5b98edd797a62babf24");
        if (proxy != null) {
            return (UploadDao) proxy.result;
        }
        if (uploadDao != null) {
            return uploadDao;
        }
        // The lock on this is shared with the other two getters, so creating one DAO briefly
        // blocks creation of another.
        synchronized (this) {
            if (uploadDao == null) {
                uploadDao = new UploadDaoImpl(this);
            }
            return uploadDao;
        }
    }

    @Override
    public SyncCursorDao getSyncCursorDao() {
        // A patch result replaces the DAO; otherwise it follows the same double-checked creation
        // as getSyncLogDao.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "5c85bb3650e00933aa613399fe936d31");
        if (proxy != null) {
            return (SyncCursorDao) proxy.result;
        }
        if (syncCursorDao != null) {
            return syncCursorDao;
        }
        synchronized (this) {
            if (syncCursorDao == null) {
                syncCursorDao = new SyncCursorDaoImpl(this);
            }
            return syncCursorDao;
        }
    }
}
