package jaldalix.common.plugin;

/**
 * A row of t_report_synclog: a payload a business queued for upload, deleted once the server
 * confirms it.
 */
public class Upload {
    public long id;
    public String syncId;
    public long business;
    public String did;
    public String uid;
    public SyncTarget bucket;
    public long cursor;
    public byte[] data;
    public String md5;
}
