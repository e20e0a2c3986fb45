/*
 * Implements SyncRepository by passing each call to one of the four DAOs of a Room database named
 * "bd_sync_sdk.db", read through a LazyHolder whose create() builds it. Changes that span tables
 * run inside Room transactions so they commit or roll back together: clearing a sync id, saving
 * business info with its cursor, and updating upload records with the report cursor. Some methods
 * catch exceptions, report them to Monitor and return false, null or an empty list. The rest let
 * DAO exceptions reach the caller.
 */
package websocket.common.plugin;

import android.content.Context;

import androidx.room.Room;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;

/**
 * 对同步db的操作.
 */
public class SyncLogStore implements SyncRepository {
  /**
   * Every method reads the database through get(); create() below is what builds it.
   */
  private final LazyHolder<SyncDatabase> dbProvider;
  private final Context mContext;

  public SyncLogStore(Context context) {
    mContext = context;
    dbProvider = new LazyHolder<SyncDatabase>() {
      @Override
      public SyncDatabase create(Object... params) {
        // The builder does not call allowMainThreadQueries, so Room rejects queries on the main
        // thread and callers must use a worker thread.
        return Room.databaseBuilder(mContext, SyncDatabase.class, "bd_sync_sdk.db").build();
      }
    };
  }

  @Override
  public SyncSnapshot querySnapshot(long syncId, long businessId) {
    return dbProvider.get().getSnapshotDao().querySnapshot(syncId, businessId);
  }

  @Override
  public boolean saveSnapshotAndDeleteLog(SyncSnapshot snapshot, SyncLogItem item) {
    // Wraps the single item in a one-element array so the batch DAO method handles both cases.
    return dbProvider.get().getSyncLogDao().saveSnapshotAndDeleteLogs(snapshot, new SyncLogItem[]{item});
  }

  @Override
  public boolean saveSnapshotAndDeleteLogs(SyncSnapshot snapshot, SyncLogItem[] items) {
    return dbProvider.get().getSyncLogDao().saveSnapshotAndDeleteLogs(snapshot, items);
  }

  @Override
  public CommandRecord queryCursorByKey(String key) {
    return dbProvider.get().getSyncLogDao().queryCursorByKey(key);
  }

  @Override
  public void saveCursorLogs(SyncLogItem[] items, CommandRecord cursor) {
    // The DAO takes the cursor first and the items second, the reverse of this method's
    // parameters.
    dbProvider.get().getSyncLogDao().saveCursorLogs(cursor, items);
  }

  @Override
  public boolean deleteSyncLog(SyncLogItem item) {
    SyncDatabase database = dbProvider.get();
    try {
      // True only if at least one row was deleted; a thrown exception is reported and mapped to
      // false.
      return database.getSyncLogDao().deleteLogs(new SyncLogItem[]{item}) > 0;
    } catch (Exception e) {
      Monitor.getInstance().ensureNotReachHere(e, "execute sql failed when deleteSyncLog");
      return false;
    }
  }

  @Override
  public List<SyncSnapshot> getAllSnapshots() {
    return dbProvider.get().getSnapshotDao().getAll();
  }

  @Override
  public void markSnapshotNotified(SyncSnapshot snapshot) {
    dbProvider.get().getSyncLogDao().markSnapshotNotified(snapshot);
  }

  @Override
  public Collection<EventRecord> queryCurrentSyncIdAndCursor(String did, String selfUserID) {
    // Rows for every cursor under this did; several rows may share one key.
    List<CommandRecord> list = dbProvider.get().getSyncLogDao().queryCursors(did);

    Map<String, EventRecord> data = new HashMap<>();
    if (list != null) {
      for (CommandRecord cursor : list) {
        // User-scoped cursors of another account are skipped; cursors of any other target are kept
        // whatever their userId.
        if (cursor.business == SyncTarget.User) {
          if (!SyncUtils.isSameUser(cursor.userId, selfUserID)) {
            continue;
          }
        }
        // Keeps one record per key, holding the highest cursor. For example, rows for key "a" with
        // cursor 5 then 9 end as 9. On a tie the first row seen stays, because the test is
        // strictly greater.
        EventRecord newRecord = data.get(cursor.key);
        if (newRecord == null) {
          newRecord = new EventRecord();
          copyCursorInfo(cursor, newRecord);
          data.put(cursor.key, newRecord);
        } else if (cursor.cursor > newRecord.cursor) {
          EventRecord eventRecord = new EventRecord();
          copyCursorInfo(cursor, eventRecord);
          data.put(cursor.key, eventRecord);
        }
      }
    }

    Logger.debug("queryCurrentSyncIdAndCursor, data = " + data + ",values = " + data.values());
    // Returns the HashMap's values view, so order is unspecified; it is empty when the DAO
    // returned null or every row was skipped.
    return data.values();
  }

  @Override
  public boolean clearDownloadSyncId(final long syncId) {
    final SyncDatabase database = dbProvider.get();
    // One-element array so the anonymous Runnable can set the result; it stays false if the
    // transaction throws and rolls back.
    final boolean[] success = {false};
    try {
      // The snapshots, logs and cursor for the sync id are deleted together or not at all.
      database.runInTransaction(new Runnable() {
        @Override
        public void run() {
          database.getSnapshotDao().deleteBySyncId(syncId);
          database.getSyncLogDao().deleteLogsBySyncId(syncId);
          database.getSyncLogDao().deleteCursorBySyncId(syncId);
          success[0] = true;
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      Monitor.getInstance().ensureNotReachHere(e, "execute sql failed when " +
          "clearDownloadSyncId.");
    }
    return success[0];
  }

  @Override
  public void saveBusinessInfo(final CommandRecord record, final SyncInfo[] infos) {
    // No catch here: a failure rolls back both inserts and the exception reaches the caller.
    dbProvider.get().runInTransaction(new Runnable() {
      @Override
      public void run() {
        SyncDatabase database = dbProvider.get();
        database.getBusinessDao().insertBusinessInfo(infos);
        database.getSyncLogDao().insertCursor(record);
      }
    });
  }

  @Override
  public void insertUploadRecord(OutboundMessage message) {
    dbProvider.get().getUploadRecordDao().insert(message);
  }

  @Override
  public List<OutboundMessage> queryUploadRecords(long syncId, int limit) {
    return dbProvider.get().getUploadRecordDao().queryUploadRecords(syncId, limit);
  }

  @Override
  public CommandRecord queryCursorWithDid(SyncTarget type, String did, String userId) {
    SyncDatabase database = dbProvider.get();
    CommandRecord cursor;
    try {
      // A failure is reported and turned into null, so callers must handle a null cursor.
      cursor = database.getSyncLogDao().queryCursorWithDid(type, did, userId);
    } catch (Exception e) {
      Monitor.getInstance().ensureNotReachHere(e, "execute sql failed when queryCursorWithDid");
      e.printStackTrace();
      cursor = null;
    }
    return cursor;
  }

  @Override
  public List<SyncSnapshot> querySnapshots(long syncId) {
    SyncDatabase database = dbProvider.get();
    try {
      return database.getSnapshotDao().querySnapshots(syncId);
    } catch (Exception e) {
      Monitor.getInstance().ensureNotReachHere(e, "execute sql failed when querySnapshots");
      e.printStackTrace();
    }
    // Reached only when the query threw.
    return null;
  }

  @Override
  public List<SyncLogItem> queryLogs(long syncId, int limit, int offset) {
    return dbProvider.get().getSyncLogDao().queryLogs(syncId, limit, offset);
  }

  @Override
  public List<SyncLogItem> queryLogsForUpload(String did, String userId,
                                              long businessId) {
    // Only logs in SyncMode.OneByOne are queried for upload.
    return dbProvider.get().getSyncLogDao().queryLogsForUpload(did, userId, businessId, SyncMode.OneByOne);
  }

  @Override
  public void deleteLogsRange(long minId, long maxId) {
    dbProvider.get().getSyncLogDao().deleteLogsRange(minId, maxId);
  }

  @Override
  public void deleteAllUploadRecords() {
    dbProvider.get().getUploadRecordDao().deleteAll();
  }

  @Override
  public List<SyncInfo> queryBusinessInfo(Set<Long> businessId) {
    // A null or empty set returns at once without touching the database.
    if (businessId == null || businessId.isEmpty()) {
      return Collections.emptyList();
    }
    SyncDatabase database = dbProvider.get();
    // The DAO takes an array, so the set is copied into one of exactly its size.
    Long[] ids = new Long[businessId.size()];
    businessId.toArray(ids);
    try {
      return database.getBusinessDao().queryByIds(ids);
    } catch (Exception e) {
      Monitor.getInstance().ensureNotReachHere(e, "execute sql failed when queryBusinessInfo.");
      e.printStackTrace();
    }
    return Collections.emptyList();
  }

  @Override
  public boolean updateUploadCursor(final List<OutboundMessage> records, final CommandRecord cursor) {
    final SyncDatabase database = dbProvider.get();
    final boolean[] success = {false};
    try {
      database.runInTransaction(new Runnable() {
        @Override
        public void run() {
          // The result depends only on whether the record update changed rows; the report-cursor
          // update runs in the same transaction either way. A null cursor throws here, rolls back
          // and yields false.
          success[0] = database.getUploadRecordDao().update(records) > 0;
          database.getSyncLogDao().updateReportCursor(cursor.key, cursor.lastId);
        }
      });
    } catch (Exception e) {
      Monitor.getInstance().ensureNotReachHere(e, "execute sql failed when updateUploadCursor");
      e.printStackTrace();
      success[0] = false;
    }
    return success[0];
  }

  @Override
  public void deleteUploadRecords(long minId, long maxId) {
    dbProvider.get().getUploadRecordDao().deleteRange(minId, maxId);
  }

  @Override
  public List<OutboundMessage> queryUploadRecordsByDid(SyncTarget recordType,
                                                       String did, String userId, int limit) {
    return dbProvider.get().getUploadRecordDao().queryUploadRecordsByDid(recordType, did, userId, limit);
  }

  @Override
  public List<OutboundMessage> queryUploadRecordsByType(SyncTarget recordType, String did, int limit) {
    return dbProvider.get().getUploadRecordDao().queryUploadRecordsByType(recordType, did, limit);
  }

  /**
   * Copies the five cursor fields into a fresh EventRecord; the caller makes a new one for each
   * winning row rather than changing the stored one.
   */
  private void copyCursorInfo(CommandRecord cursor, EventRecord eventRecord) {
    eventRecord.syncId = cursor.syncId;
    eventRecord.userId = cursor.userId;
    eventRecord.business = cursor.business;
    eventRecord.key = cursor.key;
    eventRecord.cursor = cursor.cursor;
  }
}
