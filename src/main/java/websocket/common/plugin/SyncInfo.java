package websocket.common.plugin;

/**
 * Plain holder. The snapshot and uploadItem fields stay null until assigned.
 */
public class SyncInfo {
    public long syncId;
    public Snapshot snapshot;
    public SyncMode uploadItem;
}
