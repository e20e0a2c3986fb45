package websocket.common.plugin;

import jaldalix.common.plugin.SyncTarget;

/**
 * A payload a business queued for upload, one row of t_upload_synclog. syncId stays 0 until the
 * payload is assigned to the sync id it goes up with.
 */
public class OutboundMessage {
    public long index;
    public long businessId;
    public long syncId;
    public long sequence;
    public byte[] data;
    public String did;
    public String version;
    public SyncTarget business;
}
