package websocket.common.plugin;

import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;

/**
 * Plain holder. The bucket and consumeType fields stay null until assigned.
 */
public class SyncInfo {
    public long businessId;
    public SyncTarget bucket;
    public SyncMode consumeType;
}
