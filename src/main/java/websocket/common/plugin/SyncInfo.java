package websocket.common.plugin;

import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;

/**
 * Plain holder. The snapshot and uploadItem fields stay null until assigned.
 */
public class SyncInfo {
    public long businessId;
    public SyncTarget snapshot;
    public SyncMode uploadItem;
}
