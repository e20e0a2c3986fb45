/*
 * Plugin contract for sending polls, calibrations, payloads, events and acks as outgoing requests,
 * with sendNow for a single request and isReady as a status check.
 */
package websocket.common.plugin;

import java.util.List;

import jaldalix.common.plugin.DeviceInfoManager;
import jaldalix.common.plugin.SyncTarget;

public interface EventSender extends Plugin {
    void sendPolls(List<CommandRecord> records);

    void sendCalibration(long syncId, SyncTarget business, String message);

    void sendPayload(long syncId, List<OutboundMessage> messages, boolean urgent);

    void sendEvents(DeviceInfoManager.DeviceInfo deviceInfo, List<EventRecord> records, AppEventType eventType);

    void sendAck(CommandRecord record);

    void sendNow(ReportRequest request);

    boolean isReady();
}
