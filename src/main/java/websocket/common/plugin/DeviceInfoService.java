package websocket.common.plugin;

import jaldalix.common.plugin.DeviceInfoManager;

/**
 * The device service: the device id and user version the sync SDK works for, and callbacks told
 * when they change.
 */
public interface DeviceInfoService extends Plugin {
    void start();

    void setDeviceId(String deviceId);

    DeviceInfoManager.DeviceInfo getDeviceInfo();

    void addCallback(EventBus.Subscriber<Void> callback);

    void removeCallback(EventBus.Subscriber<Void> callback);

    void addPersistentCallback(EventBus.Subscriber<Void> callback);
}
