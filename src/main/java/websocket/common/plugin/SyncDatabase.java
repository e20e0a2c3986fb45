/*
 * Abstract Room database; Room generates the implementation that returns the four DAOs the sync
 * store reads and writes.
 */
package websocket.common.plugin;

import androidx.room.RoomDatabase;

public abstract class SyncDatabase extends RoomDatabase {
  public abstract BusinessDao getBusinessDao();

  public abstract SnapshotDao getSnapshotDao();

  public abstract SyncLogDao getSyncLogDao();

  public abstract UploadDao getUploadRecordDao();
}
