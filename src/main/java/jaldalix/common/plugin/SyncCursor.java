package jaldalix.common.plugin;

/**
 * A row of t_sync_cursor: for one sync id, the device and user it belongs to, its bucket, the
 * cursor received so far (recv_cursor) and the last upload sequence reported (report_cursor).
 */
public class SyncCursor {
    public String syncId;
    public String did;
    public String version;
    public Integer topicType;
    public SyncTarget business;
    public long cursor;
    public long lastSeq;
}
