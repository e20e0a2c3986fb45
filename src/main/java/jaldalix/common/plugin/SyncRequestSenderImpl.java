package jaldalix.common.plugin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.ByteString;
import org.json.JSONObject;
import websocket.common.plugin.AppEventType;
import websocket.common.plugin.Ctrl;
import websocket.common.plugin.DeviceInfoService;
import websocket.common.plugin.Envelope;
import websocket.common.plugin.EventParamKey;
import websocket.common.plugin.SyncMessage;
import websocket.common.plugin.PluginRegistry;
import websocket.common.plugin.SceneSource;
import websocket.common.plugin.SyncEntry;
import websocket.common.plugin.SyncHeader;
import websocket.common.plugin.TaskScheduler;
import websocket.common.plugin.Version;

/**
 * Builds the V2 client's requests and hands them to the TaskScheduler: the compensators' polls
 * and events here, the other requests through request and submit.
 */
public class SyncRequestSenderImpl implements SyncRequestSender {

    @Override
    public void sendPolls(List<PollItem> items) {
        List<SyncEntry> entries = new ArrayList<>();
        for (PollItem item : items) {
            entries.add(new SyncEntry(item.syncId, null, item.business, item.cursor));
        }
        submit(request(Ctrl.Poll, null).setEntries(entries).build(), false);
    }

    @Override
    public void sendEvents(DeviceInfoManager.DeviceInfo deviceInfo, List<SyncCursor> cursors, AppEventType type) {
        submit(request(Ctrl.Event, deviceInfo, type).setEntries(entries(cursors)).build(), false);
    }

    /**
     * One entry per cursor: its sync id, bucket and received cursor.
     */
    public static List<SyncEntry> entries(Collection<SyncCursor> cursors) {
        List<SyncEntry> entries = new ArrayList<>();
        for (SyncCursor c : cursors) {
            entries.add(new SyncEntry(c.syncId, null, c.business, c.cursor));
        }
        return entries;
    }

    /**
     * A request of the current device and user.
     */
    public static SyncMessage.SyncMessageBuilder request(Ctrl ctrl, AppEventType event) {
        return request(ctrl, PluginRegistry.get(DeviceInfoService.class).getDeviceInfo(), event);
    }

    /**
     * Header infos: the common params as JSON under Params, and the event as a 4-byte
     * little-endian int under AppEvent.
     */
    private static SyncMessage.SyncMessageBuilder request(Ctrl ctrl, DeviceInfoManager.DeviceInfo device, AppEventType event) {
        Map<Integer, ByteString> infos = new HashMap<>();
        Object source = PluginRegistry.get(SceneSource.class);
        if (source instanceof CommonParamProvider) {
            Map<String, String> params = new CommonParamProviderWrapper((CommonParamProvider) source).getCommonParams();
            infos.put(EventParamKey.Params.getValue(), ByteString.encodeUtf8(new JSONObject(params).toString()));
        }
        if (event != null) {
            infos.put(EventParamKey.AppEvent.getValue(), ByteString.of(
                    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(event.getValue()).array()));
        }
        SyncHeader header = new SyncHeader(Version.V2, device.version, device.did, System.currentTimeMillis(), ctrl, infos);
        return new SyncMessage.SyncMessageBuilder().setHeader(header);
    }

    /**
     * Queues a request; a pending one is tried again until it goes out.
     */
    public static void submit(SyncMessage message, boolean pending) {
        Envelope envelope = new Envelope();
        envelope.payload = message;
        envelope.pending = pending;
        PluginRegistry.get(TaskScheduler.class).apply(envelope);
    }
}
