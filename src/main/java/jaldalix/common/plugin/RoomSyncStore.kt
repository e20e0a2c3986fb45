/*
 * Keeps sync state in a Room database: queued uploads, sync cursors, business records, sync logs
 * and snapshots, each read or written through one of three DAOs. The database is built on first
 * access and reused after that. Writes that touch several tables run inside one Room transaction,
 * so a thrown exception rolls back all of their steps. Several methods catch failures, report them
 * to Monitor and return an empty list or false instead of throwing.
 */
package jaldalix.common.plugin

import android.content.Context
import androidx.room.Room
import jaldalix.common.plugin.DeviceInfoManager.DeviceInfo
import websocket.common.plugin.Monitor
import java.util.concurrent.Callable

/**
 * 通过Room来实现了一个SyncStore。{@link SyncStore}
 */
public class RoomSyncStore(private val mContext: Context) : SyncStore {

    /**
     * The database is built only on the first read of database, not in the constructor. Room
     * rejects queries on the main thread unless the builder allows them, so every method here must
     * be called from a worker thread.
     */
    private val dbLazy: Lazy<AppDatabase> = lazy {
        Room.databaseBuilder(
            mContext, AppDatabase::class.java, "bd_sync_sdk_v2.db"
        ).build()
    }

    private val database
        get() = dbLazy.value

    override fun insertUpload(item: Upload): Long {
        return database.uploadDao().insert(item)
    }

    override fun clearUploads() {
        database.uploadDao().clear()
    }

    override fun queryBySyncIds(syncIds: MutableList<String>): MutableList<SyncCursor>? {
        return database.syncDao().findBySyncIds(syncIds)
    }

    override fun queryCursorById(id: Long): SyncCursor {
        return database.syncDao().findById(id)
    }

    /**
     * If the query throws, the error is reported and the method carries on with an empty list, so
     * the caller gets an empty result. A cursor is kept if its business is SyncTarget.Device or if
     * isSameVersion accepts its version. For example, a cursor with a null version matches a
     * device whose version is "0".
     */
    override fun queryCursorsForDevice(deviceInfo: DeviceInfo): MutableList<SyncCursor> {
        var list: List<SyncCursor>
        try {
            list = database.syncDao().findByDid(deviceInfo.did)
        } catch (err: Throwable) {
            err.printStackTrace()
            // do report
            Monitor.getInstance().ensureNotReachHere(err, "exception when queryLocalSyncCursorInfo")
            list = emptyList()
        }

        // keep device cursors and cursors whose version matches the device
        val result: MutableList<SyncCursor> = mutableListOf()
        for (it in list) {
            if (it.business == SyncTarget.Device
                || isSameVersion(it.version, deviceInfo.version)
            ) {
                result.add(it)
            }
        }
        return result
    }

    override fun allCursors(): MutableList<SyncCursor> {
        return database.syncDao().getAll()
    }

    override fun updateSyncState(
        syncCursors: List<SyncCursor>,
        pendingDelete: List<String>,
        businesses: List<Business>
    ) {
        // Businesses are inserted first, then cursors, then the listed ids are deleted. An
        // exception in any step rolls back all three.
        database.runInTransaction {
            database.syncDao().insertBusinesses(businesses)
            database.syncDao().insertCursors(syncCursors)
            database.syncDao().deleteByIds(pendingDelete)
        }
    }

    override fun allBusinesses(): MutableList<Business> {
        return database.syncDao().getBusinesses()
    }

    override fun saveLogsAndCursor(logs: ArrayList<SyncLog>, newCursor: SyncCursor) {
        // The logs and the new cursor are committed together, so a stored cursor never points past
        // logs that were not saved.
        database.runInTransaction {
            database.logDao().insertLogs(logs)
            database.syncDao().insertCursors(ArrayList(listOf(newCursor)))
        }
    }

    override fun queryLogs(businesses: Set<Long>, seq: Int, count: Int): MutableList<SyncLog> {
        return database.logDao().queryLogs(businesses, seq, count)
    }

    /**
     * Returns true only when at least one row was deleted, so an empty list gives false.
     */
    override fun deleteSyncLogs(logs: List<SyncLog>): Boolean {
        return try {
            database.logDao().delete(logs) > 0
        } catch (err: Exception) {
            Monitor.getInstance()
                .ensureNotReachHere(err, "execute sql failed when deleteSyncLog")
            false
        }
    }

    override fun querySnapshot(syncId: String, business: Long): SyncSnapshot? {
        return database.logDao().querySnapshot(syncId, business)
    }


    override fun querySnapshots(from: Int, to: Int): MutableList<SyncSnapshot> {
        return database.logDao().querySnapshots(from, to)
    }

    override fun saveSnapshot(snapshot: SyncSnapshot, syncLogs: List<SyncLog>): Boolean {
        // The && short-circuits, so logs are deleted only when the snapshot insert returns a
        // positive id. deleteSyncLogs catches its own exceptions, so a failed delete yields false
        // while the inserted snapshot is still committed.
        return database.runInTransaction(Callable {
            val insertId = database.logDao().insertSnapshot(snapshot)
            return@Callable insertId > 0 && deleteSyncLogs(syncLogs)
        })
    }

    override fun updateSnapshot(snapshot: SyncSnapshot) {
        database.logDao().updateSnapshot(snapshot)
    }

    override fun queryOneByOneLogs(bizId: Long, fromSeq: Int, limit: Int): List<SyncLog> {
        return try {
            // Only logs in SyncMode.OneByOne are requested. Any Throwable is reported with its own
            // message and turned into an empty list.
            database.logDao().queryOneByOne(bizId, fromSeq, SyncMode.OneByOne, limit)
        } catch (t: Throwable) {
            t.printStackTrace()
            Monitor.getInstance().ensureNotReachHere(t, t.message)
            emptyList<SyncLog>()
        }
    }

    override fun queryByBucketAndDid(
        bucket: SyncTarget,
        did: String,
        limit: Int
    ): MutableList<Upload> {
        return database.uploadDao().queryByBucketAndDid(bucket, did, limit)
    }

    override fun queryByBucketAndUser(
        bucket: SyncTarget,
        did: String,
        uid: String,
        limit: Int
    ): MutableList<Upload> {
        return database.uploadDao().queryByBucketAndUser(bucket, did, uid, limit)
    }

    override fun updateUploadCursor(undistributedUploads: List<Upload>, syncCursor: SyncCursor): Boolean {
        try {
            // The cursor's lastSeq is written only if at least one upload row was updated. If no
            // upload row changed, or the cursor update matches no row, the method returns false,
            // but any upload updates are still committed. Only an exception rolls them back.
            return database.runInTransaction(Callable {
                if (database.uploadDao().update(undistributedUploads) > 0) {
                    database.syncDao().updateCursorSeq(syncCursor.syncId, syncCursor.lastSeq) > 0
                } else {
                    false
                }
            })
        } catch (err: Exception) {
            Monitor.getInstance()
                .ensureNotReachHere(err, "execute sql failed when updateUploadCursor")
            err.printStackTrace()
            return false
        }
    }

    override fun queryBySyncId(syncId: String, limit: Int): MutableList<Upload> {
        return database.uploadDao().queryBySyncId(syncId, limit)
    }


    override fun deleteUploads(start: Long, end: Long) {
        database.uploadDao().deleteBetween(start, end)
    }

    override fun deleteSyncData(syncId: String): Boolean {
        try {
            // Logs, the snapshot and the cursor for syncId are removed in one transaction. The
            // method returns true even when nothing existed for that syncId, and false only when
            // an exception is thrown.
            return database.runInTransaction(Callable {
                database.logDao().deleteLogsOf(syncId)
                database.logDao().deleteSnapshotOf(syncId)
                database.syncDao().deleteSyncCursor(syncId)
                true
            })
        } catch (err: Exception) {
            err.printStackTrace()
            Monitor.getInstance().ensureNotReachHere(err, "error when delete $syncId")
            return false
        }
    }
}

/**
 * Whether two user versions are the same user; a missing version is the logged-out "0".
 */
internal fun isSameVersion(a: String?, b: String?): Boolean =
    (if (a.isNullOrEmpty()) "0" else a) == (if (b.isNullOrEmpty()) "0" else b)
