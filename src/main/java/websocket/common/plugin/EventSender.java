package websocket.common.plugin;

import java.util.List;

/**
 * Sends each kind of report over the channel. isReady tells whether sending is possible.
 */
public interface EventSender extends PluginService {
    void sendPolls(List<CommandRecord> records);

    void sendCalibration(long syncId, SyncBusiness business, String message);

    void sendPayload(long syncId, List<OutboundMessage> messages, boolean urgent);

    void sendEvents(DeviceManager.DeviceInfo deviceInfo, List<EventRecord> records, AppEventType eventType);

    void sendAck(CommandRecord record);

    void sendNow(ReportRequest request);

    boolean isReady();
}
