/*
 * Persistence layer for sync data, built on Room: it creates, checks and clears five SQLite tables
 * and hands out one shared DAO object per table group. createOpenHelper wires a RoomOpenHelper
 * delegate whose callbacks create or drop the tables, validate the schema after a migration, and,
 * on open, store the database handle, start invalidation tracking and notify registered callbacks.
 * Every overridden method first asks PatchProxy.proxy whether a replacement applies; a non-null
 * result is returned instead of, or simply skips, the normal body. The DAO getters lazily build
 * their instances once per database object, guarded by double-checked locking.
 */
package websocket.common.plugin;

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

public class SyncDatabase_Impl extends SyncDatabase {
    /**
     * Patch redirect passed to every PatchProxy.proxy call made on this class, including the two
     * static hooks inside onOpen; the anonymous delegate declares its own field of the same name,
     * which shadows this one there.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Cached DAO, null until getBusinessDao first runs; volatile so the unsynchronized fast-path
     * read in the getter sees a fully built instance published by another thread.
     */
    private volatile BusinessDao _businessDao;

    private volatile SnapshotDao _snapshotDao;

    private volatile SyncLogDao _syncLogDao;

    private volatile UploadDao _uploadRecordDao;

    /**
     * Builds the SQLite open helper from the caller's configuration, reusing its context, database
     * name and helper factory. The schema version given to the delegate is 1, and the first hash
     * handed to RoomOpenHelper must stay equal to the identity hash written into room_master_table
     * by createAllTables.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        Object[] objArr = {configuration};
        ChangeQuickRedirect changeQuickRedirect2 = changeQuickRedirect;
        // When the patch proxy yields a result, that helper is returned as is and none of the
        // schema callbacks below are installed.
        PatchProxyResult proxy = PatchProxy.proxy(objArr, this, changeQuickRedirect2, false, "7b5e59d30279aba742baf9033e35e8bc");
        if (proxy != null) {
            return (SupportSQLiteOpenHelper) proxy.result;
        }
        // The delegate's callbacks are driven by RoomOpenHelper when the file is first created,
        // opened, or migrated; the version passed here is what later migrations are measured
        // against.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                Object[] objArr = {_db};
                PatchProxyResult proxy = PatchProxy.proxy(objArr, this, changeQuickRedirect, false, "1ac896da719ac3b8d265c6a30c3fca42");
                if (proxy == null) {
                    // Every statement runs on the handle returned by wrapperContextForParams
                    // rather than on _db directly; the same wrapping precedes each callback below.
                    SupportSQLiteDatabase _db2 = (SupportSQLiteDatabase) ZeusTransformUtils.wrapperContextForParams(_db, SupportSQLiteDatabase.class, "jaldalix.plugin.common.androidx");
                    // IF NOT EXISTS makes each statement harmless on a file where the table is
                    // already present. The column lists here must match the expected TableInfo
                    // built in validateMigration column for column, or a later migration check
                    // fails.
                    _db2.execSQL("CREATE TABLE IF NOT EXISTS `t_business` (`business_id` INTEGER NOT NULL, `bucket` INTEGER, `consume_type` INTEGER, PRIMARY KEY(`business_id`))");
                    _db2.execSQL("CREATE TABLE IF NOT EXISTS `t_snapshot` (`sync_id` INTEGER NOT NULL, `business_id` INTEGER NOT NULL, `user_id` TEXT, `did` TEXT, `sync_cursor` INTEGER NOT NULL, `data` BLOB, `notified` INTEGER NOT NULL, `bucket` INTEGER, `data_type` INTEGER, `ts` INTEGER NOT NULL, PRIMARY KEY(`sync_id`, `business_id`))");
                    _db2.execSQL("CREATE TABLE IF NOT EXISTS `t_synclog` (`sync_id` INTEGER NOT NULL, `sync_cursor` INTEGER NOT NULL, `bucket` INTEGER, `user_id` TEXT, `did` TEXT, `business` INTEGER NOT NULL, `data` BLOB, `md5` TEXT, `consume_type` INTEGER, `status` INTEGER, `data_type` INTEGER, `ts` INTEGER NOT NULL, PRIMARY KEY(`sync_id`, `sync_cursor`))");
                    _db2.execSQL("CREATE TABLE IF NOT EXISTS `t_cursor` (`sync_id` INTEGER NOT NULL, `bucket` INTEGER, `did` TEXT, `uid` TEXT, `server_cursor` INTEGER NOT NULL, `client_cursor` INTEGER NOT NULL, `report_cursor` INTEGER NOT NULL, PRIMARY KEY(`sync_id`))");
                    _db2.execSQL("CREATE TABLE IF NOT EXISTS `t_upload_synclog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `business_id` INTEGER NOT NULL, `sync_id` INTEGER NOT NULL, `cursor` INTEGER NOT NULL, `data` BLOB, `did` TEXT, `uid` TEXT, `bucket` INTEGER)");
                    _db2.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                    // Row id 42 holds the schema identity hash; INSERT OR REPLACE keeps exactly
                    // one such row even if creation runs again.
                    _db2.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c9a3517b89cec458f6a2dd46eec677ae\")");
                }

            }

            // Drops the five data tables but leaves room_master_table in place, so createAllTables
            // can be called afterwards to rebuild the schema from scratch.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                Object[] objArr = {_db};
                PatchProxyResult proxy = PatchProxy.proxy(objArr, this, changeQuickRedirect, false, "a7c2ae2eef10ec5ee59cd5ed34189ce1");
                if (proxy == null) {
                    SupportSQLiteDatabase _db2 = (SupportSQLiteDatabase) ZeusTransformUtils.wrapperContextForParams(_db, SupportSQLiteDatabase.class, "jaldalix.plugin.common.androidx");
                    _db2.execSQL("DROP TABLE IF EXISTS `t_business`");
                    _db2.execSQL("DROP TABLE IF EXISTS `t_snapshot`");
                    _db2.execSQL("DROP TABLE IF EXISTS `t_synclog`");
                    _db2.execSQL("DROP TABLE IF EXISTS `t_cursor`");
                    _db2.execSQL("DROP TABLE IF EXISTS `t_upload_synclog`");
                }
            }

            // Runs after the tables are first created; the only work is forwarding onCreate to
            // each registered RoomDatabase.Callback, in list order, with the wrapped handle.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                Object[] objArr = {_db};
                PatchProxyResult proxy = PatchProxy.proxy(objArr, this, changeQuickRedirect, false, "77daafae116e33abe76e157f27cf36e9");
                if (proxy == null) {
                    SupportSQLiteDatabase _db2 = (SupportSQLiteDatabase) ZeusTransformUtils.wrapperContextForParams(_db, SupportSQLiteDatabase.class, "jaldalix.plugin.common.androidx");
                    // mCallbacks may be null when no callbacks were registered, so the loop is
                    // guarded rather than assuming an empty list.
                    if (SyncDatabase_Impl.this.mCallbacks != null) {
                        int size = SyncDatabase_Impl.this.mCallbacks.size();
                        for (int i = 0; i < size; i++) {
                            ((RoomDatabase.Callback) ZeusTransformUtils.preCheckCast(SyncDatabase_Impl.this.mCallbacks.get(i), RoomDatabase.Callback.class, "jaldalix.plugin.common.androidx")).onCreate(_db2);
                        }
                    }
                }

            }

            // Order matters here: the database field must be set and the invalidation tracker
            // initialised before user callbacks run, so that a callback issuing queries through
            // this database finds a live handle and working change tracking.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                Object[] objArr = {_db};
                PatchProxyResult proxy = PatchProxy.proxy(objArr, this, changeQuickRedirect, false, "967db3700e21eb3ea3a614911adec7c7");
                if (proxy == null) {
                    SupportSQLiteDatabase _db2 = (SupportSQLiteDatabase) ZeusTransformUtils.wrapperContextForParams(_db, SupportSQLiteDatabase.class, "jaldalix.plugin.common.androidx");
                    // Patchable hooks for storing the opened database and initializing the invalidation tracker
                    PatchProxyResult proxy2 = PatchProxy.proxy(new Object[]{SyncDatabase_Impl.this, _db2}, null, SyncDatabase_Impl.changeQuickRedirect, true, "b2aa7c23ac6f007ea88a6935a7325851");
                    // Each of the two steps has its own static patch hook; a non-null proxy result
                    // skips only that step, leaving the rest of onOpen to run.
                    if (proxy2 == null) {
                        SyncDatabase_Impl.this.mDatabase = (SupportSQLiteDatabase) ZeusTransformUtils.wrapperContextForParams(_db2, SupportSQLiteDatabase.class, "jaldalix.plugin.common.androidx");
                    }
                    // Initialises change tracking on the newly opened file for the tables listed
                    // in createInvalidationTracker.
                    PatchProxyResult proxy3 = PatchProxy.proxy(new Object[]{SyncDatabase_Impl.this, _db2}, null, SyncDatabase_Impl.changeQuickRedirect, true, "f8c3de56ca5c819c876e20bd8ca3fb46");
                    if (proxy3 == null) {
                        SyncDatabase_Impl.this.internalInitInvalidationTracker((SupportSQLiteDatabase) ZeusTransformUtils.wrapperContextForParams(_db2, SupportSQLiteDatabase.class, "jaldalix.plugin.common.androidx"));
                    }
                    if (SyncDatabase_Impl.this.mCallbacks != null) {
                        int size = SyncDatabase_Impl.this.mCallbacks.size();
                        for (int i = 0; i < size; i++) {
                            ((RoomDatabase.Callback) ZeusTransformUtils.preCheckCast(SyncDatabase_Impl.this.mCallbacks.get(i), RoomDatabase.Callback.class, "jaldalix.plugin.common.androidx")).onOpen(_db2);
                        }
                    }
                }

            }

            // Called after a migration to prove the resulting file matches the expected schema.
            // For each table it builds the expected TableInfo and compares it with what
            // TableInfo.read finds on disk; the first mismatch throws IllegalStateException with
            // both descriptions, which aborts opening the database.
            @Override
            public void validateMigration(SupportSQLiteDatabase _db) {
                Object[] objArr = {_db};
                PatchProxyResult proxy = PatchProxy.proxy(objArr, this, changeQuickRedirect, false, "467277001a3b29ff0a8623d3a5a928e9");
                if (proxy == null) {
                    SupportSQLiteDatabase _db2 = (SupportSQLiteDatabase) ZeusTransformUtils.wrapperContextForParams(_db, SupportSQLiteDatabase.class, "jaldalix.plugin.common.androidx");
                    // Column arguments are name, type affinity, not-null flag and primary-key
                    // position, where 0 means not part of the key. Initial map capacities equal
                    // the column counts, three here.
                    HashMap<String, TableInfo.Column> _columnsBusiness = new HashMap<>(3);
                    _columnsBusiness.put("business_id", new TableInfo.Column("business_id", "INTEGER", true, 1));
                    _columnsBusiness.put("bucket", new TableInfo.Column("bucket", "INTEGER", false, 0));
                    _columnsBusiness.put("consume_type", new TableInfo.Column("consume_type", "INTEGER", false, 0));
                    HashSet<TableInfo.ForeignKey> _foreignKeysBusiness = new HashSet<>(0);
                    HashSet<TableInfo.Index> _indicesBusiness = new HashSet<>(0);
                    TableInfo _infoBusiness = new TableInfo("t_business", _columnsBusiness, _foreignKeysBusiness, _indicesBusiness);
                    TableInfo _existingBusiness = TableInfo.read(_db2, "t_business");
                    // A table that is missing, has an extra or renamed column, a changed type, a
                    // changed nullability or a different key order makes the two infos unequal and
                    // fails the check.
                    if (!_infoBusiness.equals(_existingBusiness)) {
                        throw new IllegalStateException("Migration didn't properly handle t_business(com.bytedance.sync.persistence.business.BusinessDB).\n Expected:\n"
                                + _infoBusiness + "\n Found:\n" + _existingBusiness);
                    }
                    HashMap<String, TableInfo.Column> _columnsSnapshot = new HashMap<>(10);
                    // Key positions 1 and 2 mirror PRIMARY KEY(sync_id, business_id) in the CREATE
                    // statement; swapping them would fail validation even though the column set is
                    // unchanged.
                    _columnsSnapshot.put("sync_id", new TableInfo.Column("sync_id", "INTEGER", true, 1));
                    _columnsSnapshot.put("business_id", new TableInfo.Column("business_id", "INTEGER", true, 2));
                    _columnsSnapshot.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
                    _columnsSnapshot.put("did", new TableInfo.Column("did", "TEXT", false, 0));
                    _columnsSnapshot.put("sync_cursor", new TableInfo.Column("sync_cursor", "INTEGER", true, 0));
                    _columnsSnapshot.put("data", new TableInfo.Column("data", "BLOB", false, 0));
                    _columnsSnapshot.put("notified", new TableInfo.Column("notified", "INTEGER", true, 0));
                    _columnsSnapshot.put("bucket", new TableInfo.Column("bucket", "INTEGER", false, 0));
                    _columnsSnapshot.put("data_type", new TableInfo.Column("data_type", "INTEGER", false, 0));
                    _columnsSnapshot.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0));
                    HashSet<TableInfo.ForeignKey> _foreignKeysSnapshot = new HashSet<>(0);
                    HashSet<TableInfo.Index> _indicesSnapshot = new HashSet<>(0);
                    TableInfo _infoSnapshot = new TableInfo("t_snapshot", _columnsSnapshot, _foreignKeysSnapshot, _indicesSnapshot);
                    TableInfo _existingSnapshot = TableInfo.read(_db2, "t_snapshot");
                    if (!_infoSnapshot.equals(_existingSnapshot)) {
                        throw new IllegalStateException("Migration didn't properly handle t_snapshot(com.bytedance.sync.persistence.snapshot.Snapshot).\n Expected:\n"
                                + _infoSnapshot + "\n Found:\n" + _existingSnapshot);
                    }
                    HashMap<String, TableInfo.Column> _columnsSyncLog = new HashMap<>(12);
                    // Composite key again: sync_id first, sync_cursor second, matching PRIMARY
                    // KEY(sync_id, sync_cursor) for t_synclog.
                    _columnsSyncLog.put("sync_id", new TableInfo.Column("sync_id", "INTEGER", true, 1));
                    _columnsSyncLog.put("sync_cursor", new TableInfo.Column("sync_cursor", "INTEGER", true, 2));
                    _columnsSyncLog.put("bucket", new TableInfo.Column("bucket", "INTEGER", false, 0));
                    _columnsSyncLog.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
                    _columnsSyncLog.put("did", new TableInfo.Column("did", "TEXT", false, 0));
                    // In t_synclog the business column is named business, not business_id as in
                    // t_snapshot and t_upload_synclog; the expected name must match the CREATE
                    // statement exactly.
                    _columnsSyncLog.put("business", new TableInfo.Column("business", "INTEGER", true, 0));
                    _columnsSyncLog.put("data", new TableInfo.Column("data", "BLOB", false, 0));
                    _columnsSyncLog.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
                    _columnsSyncLog.put("consume_type", new TableInfo.Column("consume_type", "INTEGER", false, 0));
                    _columnsSyncLog.put("status", new TableInfo.Column("status", "INTEGER", false, 0));
                    _columnsSyncLog.put("data_type", new TableInfo.Column("data_type", "INTEGER", false, 0));
                    _columnsSyncLog.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0));
                    HashSet<TableInfo.ForeignKey> _foreignKeysSyncLog = new HashSet<>(0);
                    HashSet<TableInfo.Index> _indicesSyncLog = new HashSet<>(0);
                    TableInfo _infoSyncLog = new TableInfo("t_synclog", _columnsSyncLog, _foreignKeysSyncLog, _indicesSyncLog);
                    TableInfo _existingSyncLog = TableInfo.read(_db2, "t_synclog");
                    if (!_infoSyncLog.equals(_existingSyncLog)) {
                        throw new IllegalStateException("Migration didn't properly handle t_synclog(com.bytedance.sync.persistence.intermediate.SyncLog).\n Expected:\n"
                                + _infoSyncLog + "\n Found:\n" + _existingSyncLog);
                    }
                    HashMap<String, TableInfo.Column> _columnsCursor = new HashMap<>(7);
                    // t_cursor has a single-column key on sync_id, so only that column carries
                    // position 1; the three cursor columns are NOT NULL, hence true.
                    _columnsCursor.put("sync_id", new TableInfo.Column("sync_id", "INTEGER", true, 1));
                    _columnsCursor.put("bucket", new TableInfo.Column("bucket", "INTEGER", false, 0));
                    _columnsCursor.put("did", new TableInfo.Column("did", "TEXT", false, 0));
                    _columnsCursor.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
                    _columnsCursor.put("server_cursor", new TableInfo.Column("server_cursor", "INTEGER", true, 0));
                    _columnsCursor.put("client_cursor", new TableInfo.Column("client_cursor", "INTEGER", true, 0));
                    _columnsCursor.put("report_cursor", new TableInfo.Column("report_cursor", "INTEGER", true, 0));
                    HashSet<TableInfo.ForeignKey> _foreignKeysCursor = new HashSet<>(0);
                    HashSet<TableInfo.Index> _indicesCursor = new HashSet<>(0);
                    TableInfo _infoCursor = new TableInfo("t_cursor", _columnsCursor, _foreignKeysCursor, _indicesCursor);
                    TableInfo _existingCursor = TableInfo.read(_db2, "t_cursor");
                    if (!_infoCursor.equals(_existingCursor)) {
                        throw new IllegalStateException("Migration didn't properly handle t_cursor(com.bytedance.sync.persistence.intermediate.AckLog).\n Expected:\n"
                                + _infoCursor + "\n Found:\n" + _existingCursor);
                    }
                    HashMap<String, TableInfo.Column> _columnsUploadSyncLog = new HashMap<>(8);
                    // The auto-increment id is the sole key column, so it alone carries position
                    // 1; the remaining not-null flags follow the NOT NULL clauses in the CREATE
                    // statement.
                    _columnsUploadSyncLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                    _columnsUploadSyncLog.put("business_id", new TableInfo.Column("business_id", "INTEGER", true, 0));
                    _columnsUploadSyncLog.put("sync_id", new TableInfo.Column("sync_id", "INTEGER", true, 0));
                    _columnsUploadSyncLog.put("cursor", new TableInfo.Column("cursor", "INTEGER", true, 0));
                    _columnsUploadSyncLog.put("data", new TableInfo.Column("data", "BLOB", false, 0));
                    _columnsUploadSyncLog.put("did", new TableInfo.Column("did", "TEXT", false, 0));
                    _columnsUploadSyncLog.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
                    _columnsUploadSyncLog.put("bucket", new TableInfo.Column("bucket", "INTEGER", false, 0));
                    HashSet<TableInfo.ForeignKey> _foreignKeysUploadSyncLog = new HashSet<>(0);
                    HashSet<TableInfo.Index> _indicesUploadSyncLog = new HashSet<>(0);
                    TableInfo _infoUploadSyncLog = new TableInfo("t_upload_synclog", _columnsUploadSyncLog, _foreignKeysUploadSyncLog, _indicesUploadSyncLog);
                    TableInfo _existingUploadSyncLog = TableInfo.read(_db2, "t_upload_synclog");
                    if (!_infoUploadSyncLog.equals(_existingUploadSyncLog)) {
                        throw new IllegalStateException("Migration didn't properly handle t_upload_synclog(com.bytedance.sync.persistence.upload.UploadItem).\n Expected:\n"
                                + _infoUploadSyncLog + "\n Found:\n" + _existingUploadSyncLog);
                    }
                }
            }
        }, "c9a3517b89cec458f6a2dd46eec677ae", "d0d16a8dc81a410cdce8cde480ec408f")).build());
    }

    /**
     * Builds the change tracker over all five data tables; room_master_table is not observed. A
     * new table must be added here as well as to the create, drop, validate and clear code, or
     * changes to it will not be reported.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "311874f0cc3885b1337a2a6da5988e03");
        if (proxy != null) {
            return (InvalidationTracker) proxy.result;
        }
        return new InvalidationTracker(this, "t_business", "t_snapshot", "t_synclog", "t_cursor", "t_upload_synclog");
    }

    /**
     * Empties every data table in one transaction and then compacts the file. Must not be called
     * on the main thread: assertNotMainThread rejects that before any work starts.
     */
    @Override
    public void clearAllTables() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "eb7522789940cc1a8de7809147b8ebf6") == null) {
            super.assertNotMainThread();
            // The writable handle is fetched before the transaction so that the finally block can
            // still use it if a DELETE throws.
            SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
            try {
                // Wrapping all five deletes in one transaction means either every table is emptied
                // or, on failure, endTransaction rolls all of them back.
                super.beginTransaction();
                _db.execSQL("DELETE FROM `t_business`");
                _db.execSQL("DELETE FROM `t_snapshot`");
                _db.execSQL("DELETE FROM `t_synclog`");
                _db.execSQL("DELETE FROM `t_cursor`");
                _db.execSQL("DELETE FROM `t_upload_synclog`");
                super.setTransactionSuccessful();
            } finally {
                // endTransaction runs even when a delete failed; without setTransactionSuccessful
                // having been reached, the deletes are rolled back rather than committed.
                super.endTransaction();
                // A full WAL checkpoint moves pending pages into the main file before VACUUM; the
                // returned cursor is closed immediately since only the side effect is wanted.
                _db.query("PRAGMA wal_checkpoint(FULL)").close();
                // VACUUM cannot run inside a transaction, so it is skipped when the caller had
                // already opened an outer transaction that is still active.
                if (!_db.inTransaction()) {
                    _db.execSQL("VACUUM");
                }
            }
        }
    }

    /**
     * Returns the single BusinessDaoImpl bound to this database. The first unlocked check serves
     * every call after creation without locking; the second check inside synchronized stops two
     * threads that both saw null from building two instances.
     */
    @Override
    public BusinessDao getBusinessDao() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "b534c908dd024f7b2a715a77464c5577");
        if (proxy != null) {
            return (BusinessDao) proxy.result;
        }
        if (this._businessDao != null) {
            return this._businessDao;
        }
        // Locks on the database object itself, the same monitor used by the other three DAO
        // getters, so first-time creation of different DAOs is serialized too.
        synchronized (this) {
            if (this._businessDao == null) {
                this._businessDao = new BusinessDaoImpl(this);
            }
            return this._businessDao;
        }
    }

    /**
     * Same lazy double-checked pattern as getBusinessDao, producing one SnapshotDaoImpl per
     * database object.
     */
    @Override
    public SnapshotDao getSnapshotDao() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "dcc6628c8b449984cb1d09264bcb5ab7");
        if (proxy != null) {
            return (SnapshotDao) proxy.result;
        }
        if (this._snapshotDao != null) {
            return this._snapshotDao;
        }
        synchronized (this) {
            if (this._snapshotDao == null) {
                this._snapshotDao = new SnapshotDaoImpl(this);
            }
            return this._snapshotDao;
        }
    }

    /**
     * Same lazy double-checked pattern, producing one SyncLogDaoImpl per database object; a
     * non-null patch result bypasses the cache entirely.
     */
    @Override
    public SyncLogDao getSyncLogDao() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "c2c3564d2899db95a9ddd851a0ab2aa1");
        if (proxy != null) {
            return (SyncLogDao) proxy.result;
        }
        if (this._syncLogDao != null) {
            return this._syncLogDao;
        }
        synchronized (this) {
            if (this._syncLogDao == null) {
                this._syncLogDao = new SyncLogDaoImpl(this);
            }
            return this._syncLogDao;
        }
    }

    /**
     * Same lazy double-checked pattern, producing one UploadDaoImpl per database object and
     * caching it in _uploadRecordDao.
     */
    @Override
    public UploadDao getUploadRecordDao() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "7b6ac3c7ca925eead8b96d2e6d6b2e96");
        if (proxy != null) {
            return (UploadDao) proxy.result;
        }
        if (this._uploadRecordDao != null) {
            return this._uploadRecordDao;
        }
        synchronized (this) {
            if (this._uploadRecordDao == null) {
                this._uploadRecordDao = new UploadDaoImpl(this);
            }
            return this._uploadRecordDao;
        }
    }
}
