package websocket.common.plugin;

import jaldalix.common.plugin.SyncTarget;

/**
 * The current cursor of one sync id as events and heartbeats report it.
 */
public class EventRecord {
    public long syncId;
    public String key;
    public SyncTarget business;
    public String userId;
    public long cursor;

    @Override
    public String toString() {
        return "EventRecord{syncId=" + syncId + ", business=" + business + ", cursor=" + cursor + '}';
    }
}
