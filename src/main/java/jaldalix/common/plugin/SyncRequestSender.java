package jaldalix.common.plugin;

import java.util.List;

import websocket.common.plugin.AppEventType;

/**
 * Sends the compensators' requests: polls over the stored cursors, and events (such as a
 * heartbeat) carrying the cursors of the device and its user.
 */
public interface SyncRequestSender {
    void sendPolls(List<PollItem> items);

    void sendEvents(DeviceInfoManager.DeviceInfo deviceInfo, List<SyncCursor> cursors, AppEventType type);
}
