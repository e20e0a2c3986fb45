package websocket.common.plugin;

import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;

/**
 * A received sync log, one row of t_synclog (key: sync id and cursor).
 */
public class SyncLogItem {
    public long syncId;
    public long cursor;
    public SyncTarget scope;
    public String version;
    public String did;
    public long businessId;
    public byte[] data;
    public String md5;
    /** How the business consumes it (consume_type). */
    public SyncMode sourceType;
    public ValidityState status;
    public StorageType storageType;
    public long timestamp;

    @Override
    public String toString() {
        return "SyncLogItem{syncId=" + syncId + ", cursor=" + cursor + ", business=" + businessId + '}';
    }
}
