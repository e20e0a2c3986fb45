package websocket.common.plugin;

import android.text.TextUtils;

import jaldalix.common.plugin.DeviceInfoManager;
import jaldalix.common.plugin.SyncSnapshot;
import jaldalix.common.plugin.SyncStore;
import jaldalix.common.plugin.SyncTarget;
import jaldalix.common.plugin.Upload;
import okio.ByteString;

/**
 * A business's session on the V2 client: payloads are queued as uploads of the current device (the
 * User bucket while a user is logged in, else Device) and sent by the PayloadScheduler; queries read
 * the business's latest snapshot of a sync id.
 */
public class SessionV2 implements Session {
    private final long bizId;
    private final SessionManager sessions;

    public SessionV2(Long bizId, SessionManager sessions) {
        this.bizId = bizId;
        this.sessions = sessions;
    }

    @Override
    public void sendPayload(final long sequenceId, final byte[] content) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DeviceInfoManager.DeviceInfo device = PluginRegistry.get(DeviceInfoService.class).getDeviceInfo();
                // Dropped while the device id is unknown, as the V1 session does.
                if (TextUtils.isEmpty(device.did)) {
                    return;
                }
                Upload upload = new Upload();
                upload.business = bizId;
                upload.did = device.did;
                upload.uid = device.version;
                upload.bucket = "0".equals(device.version) ? SyncTarget.Device : SyncTarget.User;
                upload.cursor = sequenceId;
                upload.data = content;
                upload.md5 = content == null ? null : ByteString.of(content).md5().hex();
                PluginRegistry.get(SyncStore.class).insertUpload(upload);
                PluginRegistry.get(PayloadScheduler.class).schedulePayloadSend();
            }
        });
    }

    @Override
    public SettingsHolder.SettingsPacket queryDeviceData(long syncId) {
        return query(syncId, SyncTarget.Device, null);
    }

    @Override
    public SettingsHolder.SettingsPacket queryUserData(long syncId, String version) {
        return query(syncId, SyncTarget.User, version);
    }

    /**
     * The snapshot of the sync id in the bucket (and of the user version, when given), or null.
     */
    private SettingsHolder.SettingsPacket query(long syncId, SyncTarget bucket, String version) {
        SyncSnapshot snapshot = PluginRegistry.get(SyncStore.class).querySnapshot(String.valueOf(syncId), bizId);
        if (snapshot == null || snapshot.bucket != bucket || (version != null && !version.equals(snapshot.uid))) {
            return null;
        }
        SettingsHolder.SettingsPacket packet = new SettingsHolder.SettingsPacket();
        packet.data = snapshot.data;
        packet.did = snapshot.did;
        packet.version = snapshot.uid;
        packet.cursor = snapshot.cursor;
        return packet;
    }

    @Override
    public void unregister() {
        sessions.remove(bizId);
    }
}
