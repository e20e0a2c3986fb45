package websocket.common.plugin;

import jaldalix.common.plugin.SyncTarget;

/**
 * The merged latest data of one business under one sync id, one row of t_snapshot.
 */
public class SyncSnapshot {
    public long syncId;
    public long businessId;
    public String version;
    public String did;
    public long cursor;
    public byte[] data;
    /** The cursor last handed to the business's listeners. */
    public long notifiedCursor;
    public SyncTarget scope;
    public StorageType storageType;
    public long timestamp;
}
