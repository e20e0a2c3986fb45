package jaldalix.common.plugin;

/**
 * One cursor a poll asks about.
 */
public class PollItem {
    public String syncId;
    public SyncTarget business;
    public String did;
    public String version;
    public long cursor;
}
