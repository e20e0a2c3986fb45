package jaldalix.common.plugin;

/**
 * A row of t_synclog: one received piece of data of a sync id, kept until it is delivered.
 */
public class SyncLog {
    public String syncId;
    public String did;
    public String uid;
    public long syncCursor;
    public byte[] data;
    public String md5;
    public long business;
    public SyncMode consumeType;
    public DataType dataType;
    public long publishTs;
    public long receiveTs;
    public SyncTarget bucket;
}
