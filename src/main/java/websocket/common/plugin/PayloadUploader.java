package websocket.common.plugin;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import jaldalix.common.plugin.DeviceInfoManager;
import jaldalix.common.plugin.SyncTarget;

/**
 * The upload queue of the V1 client. Payloads wait in t_upload_synclog under the bucket of their
 * business; a flush gives them the sync id of that bucket on this device (and user) and sends
 * what each sync id holds; the server's ACK removes them.
 */
public class PayloadUploader {
    private final EventSender sender;
    private final DeviceInfoService deviceInfoService;

    public PayloadUploader(Context context, EventSender sender, DeviceInfoService deviceInfoService) {
        this.sender = sender;
        this.deviceInfoService = deviceInfoService;
    }

    /**
     * A business whose bucket is not known yet uploads under Device.
     */
    public void send(OutboundMessage message) {
        SyncRepository repository = PluginRegistry.get(SyncRepository.class);
        List<SyncInfo> infos = repository.queryBusinessInfo(Collections.singleton(message.businessId));
        message.business = infos.isEmpty() || infos.get(0).bucket == null ? SyncTarget.Device : infos.get(0).bucket;
        repository.insertUploadRecord(message);
    }

    public void flush() {
        DeviceInfoManager.DeviceInfo device = deviceInfoService.getDeviceInfo();
        if (device == null) {
            return;
        }
        SyncRepository repository = PluginRegistry.get(SyncRepository.class);
        for (SyncTarget bucket : SyncTarget.values()) {
            // Device-scoped data is kept under user version "0".
            String userId = bucket == SyncTarget.User ? device.version : "0";
            CommandRecord cursor = repository.queryCursorWithDid(bucket, device.did, userId);
            if (cursor == null) {
                continue;
            }
            List<OutboundMessage> fresh = bucket == SyncTarget.User
                    ? repository.queryUploadRecordsByDid(bucket, device.did, userId, SyncConstants.BATCH_SIZE)
                    : repository.queryUploadRecordsByType(bucket, device.did, SyncConstants.BATCH_SIZE);
            if (!fresh.isEmpty()) {
                for (OutboundMessage message : fresh) {
                    message.syncId = cursor.syncId;
                }
                cursor.lastId = fresh.get(fresh.size() - 1).index;
                repository.updateUploadCursor(fresh, cursor);
            }
            List<OutboundMessage> pending = repository.queryUploadRecords(cursor.syncId, SyncConstants.BATCH_SIZE);
            if (!pending.isEmpty()) {
                sender.sendPayload(cursor.syncId, pending, false);
            }
        }
    }

    /**
     * The ACK lists the indexes of the payloads the server took.
     */
    public void onAck(ReportRequest ack) {
        SyncRepository repository = PluginRegistry.get(SyncRepository.class);
        for (PayloadEntry entry : ack.payloadEntries) {
            if (entry.index != null) {
                repository.deleteUploadRecords(entry.index, entry.index);
            }
        }
    }
}
