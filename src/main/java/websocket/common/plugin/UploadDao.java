/*
 * Declares how upload records are stored, looked up by sync id, device or bucket, given their sync
 * ids and deleted by id range. UploadDaoImpl runs each of these as SQL.
 */
package websocket.common.plugin;

import java.util.List;

import jaldalix.common.plugin.SyncTarget;

/**
 * Queries of t_upload_synclog.
 */
public interface UploadDao {
    void insert(OutboundMessage message);

    List<OutboundMessage> queryUploadRecords(long syncId, int limit);

    void deleteAll();

    int update(List<OutboundMessage> records);

    void deleteRange(long minId, long maxId);

    List<OutboundMessage> queryUploadRecordsByDid(SyncTarget type, String did, String userId, int limit);

    List<OutboundMessage> queryUploadRecordsByType(SyncTarget type, String did, int limit);
}
