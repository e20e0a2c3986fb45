/*
 * Declares the upload queue's access: inserts, updates by id, lookups by bucket, device, user or
 * sync id capped by a limit, and deletion of an id range.
 */
package jaldalix.common.plugin;

import java.util.List;

/**
 * Reads and writes t_report_synclog, the payloads waiting for upload.
 */
public interface UploadDao {
    long insert(Upload upload);

    void clear();

    int update(List<Upload> uploads);

    List<Upload> queryByBucketAndDid(SyncTarget bucket, String did, int limit);

    List<Upload> queryByBucketAndUser(SyncTarget bucket, String did, String uid, int limit);

    List<Upload> queryBySyncId(String syncId, int limit);

    void deleteBetween(long start, long end);
}
