package jaldalix.common.plugin;

/**
 * A row of t_snapshot: the latest data of a business under one sync id, merged from its logs.
 */
public class SyncSnapshot {
    public String syncId;
    public long business;
    public String uid;
    public String did;
    public long cursor;
    public byte[] data;
    public long notified;
    public SyncTarget bucket;
    public DataType dataType;
    public long publishTs;
    public long receiveTs;
    public SyncMode consumeType;
    public int patchCnt;
}
