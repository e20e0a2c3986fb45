package jaldalix.common.plugin;

/**
 * A row of t_business: a business id with its consume mode and bucket.
 */
public class Business {
    public long id;
    public SyncMode consumeType;
    public SyncTarget bucket;
}
