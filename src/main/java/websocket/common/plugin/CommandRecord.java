package websocket.common.plugin;

import jaldalix.common.plugin.SyncTarget;

/**
 * The cursors of one sync id, one row of t_cursor: the server's, the client's (stored logs) and
 * the last payload index reported up. key is the sync id as text.
 */
public class CommandRecord {
    public long syncId;
    public String key;
    public SyncTarget business;
    public String did;
    public String userId;
    public long serverCursor;
    public long cursor;
    public long lastId;
}
