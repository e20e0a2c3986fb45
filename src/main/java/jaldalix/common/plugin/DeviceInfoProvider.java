package jaldalix.common.plugin;

import websocket.common.plugin.DeviceInfoService;

/**
 * The device service as DeviceInfoManager provides it; it is registered under
 * DeviceInfoService.
 */
public interface DeviceInfoProvider extends DeviceInfoService {
}
