package websocket.common.plugin;

import java.util.ArrayList;

import jaldalix.common.plugin.DeviceInfoManager;
import jaldalix.common.plugin.SyncRequestSenderImpl;
import jaldalix.common.plugin.SyncStore;

/**
 * Run once, on the client's first start: reports the Startup event with the stored cursors of
 * the device and its user, and from then on the Login event whenever the account changes (login,
 * logout, new request tag), so the server sends what came after those cursors.
 */
public class StartupTask {

    public void execute() {
        report(AppEventType.Startup);
        PluginRegistry.get(DeviceInfoService.class).addCallback(new EventBus.Subscriber<Void>() {
            @Override
            public void onEvent(Void unused) {
                report(AppEventType.Login);
            }
        });
    }

    private static void report(final AppEventType type) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DeviceInfoManager.DeviceInfo device = PluginRegistry.get(DeviceInfoService.class).getDeviceInfo();
                SyncStore store = PluginRegistry.get(SyncStore.class);
                new SyncRequestSenderImpl().sendEvents(device, new ArrayList<>(store.queryCursorsForDevice(device)), type);
            }
        });
    }
}
