package websocket.common.plugin;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import jaldalix.common.plugin.DeviceInfoManager;
import jaldalix.common.plugin.SyncRequestSenderImpl;
import jaldalix.common.plugin.SyncStore;
import jaldalix.common.plugin.SyncTarget;
import jaldalix.common.plugin.Upload;
import okio.ByteString;

/**
 * Uploads the queued payloads of the current device and user, BATCH of each bucket per request,
 * until the server's Receipt removes them. An upload entry's sync id is the upload's row id, which
 * the receipt echoes; its cursor is the business's sequence id.
 */
public class PayloadSchedulerImpl implements PayloadScheduler {
    private static final int BATCH = 50;
    private final DeviceInfoService deviceInfo;
    private final LazyHolder<Handler> handler = new LazyHolder<Handler>() {
        @Override
        protected Handler create(Object... args) {
            return new Handler(PluginRegistry.get(LooperProvider.class).getLooper());
        }
    };

    public PayloadSchedulerImpl(Context context, DeviceInfoService deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void schedulePayloadSend() {
        handler.get().post(new Runnable() {
            @Override
            public void run() {
                DeviceInfoManager.DeviceInfo device = deviceInfo.getDeviceInfo();
                SyncStore store = PluginRegistry.get(SyncStore.class);
                List<Upload> uploads = new ArrayList<>(store.queryByBucketAndDid(SyncTarget.Device, device.did, BATCH));
                uploads.addAll(store.queryByBucketAndUser(SyncTarget.User, device.did, device.version, BATCH));
                if (uploads.isEmpty()) {
                    return;
                }
                List<SyncEntry> entries = new ArrayList<>();
                for (Upload upload : uploads) {
                    entries.add(new SyncEntry(String.valueOf(upload.id), upload.business, upload.bucket, upload.cursor,
                            upload.data == null ? null : ByteString.of(upload.data), upload.md5, null, null, null, ByteString.EMPTY));
                }
                SyncRequestSenderImpl.submit(SyncRequestSenderImpl.request(Ctrl.Upload, null).setEntries(entries).build(), true);
            }
        });
    }
}
