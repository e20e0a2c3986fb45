package websocket.common.plugin;

import jaldalix.common.plugin.DeviceInfoManager;
import jaldalix.common.plugin.SyncRequestSenderImpl;
import jaldalix.common.plugin.SyncStore;

/**
 * Sends a Sync request with the cursors of the current device and user, so the server sends
 * what came after them.
 */
public class IdGeneratorImpl implements IdGenerator {

    @Override
    public void send() {
        DeviceInfoManager.DeviceInfo device = PluginRegistry.get(DeviceInfoService.class).getDeviceInfo();
        SyncStore store = PluginRegistry.get(SyncStore.class);
        SyncRequestSenderImpl.submit(SyncRequestSenderImpl.request(Ctrl.Sync, null)
                .setEntries(SyncRequestSenderImpl.entries(store.queryCursorsForDevice(device))).build(), false);
    }
}
