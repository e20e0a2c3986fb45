package websocket.common.plugin;

import com.bytedance.applog.AppLog;

import java.util.Collections;
import java.util.Map;

/**
 * The sync service's settings: the frontier channel, the app and product it is registered for, the
 * sync business, and the device id, read from AppLog each time it is asked for.
 */
public class SyncSettings {
    public int getChannelId() {
        return 10;
    }

    public int getAppId() {
        return 3176;
    }

    public int getProductId() {
        return AccessConfigs.getInstance().getProductId();
    }

    public String getSdkVersion() {
        return "2.1.0.2";
    }

    /** Extra handshake params: the sync SDK's version. */
    public Map<String, String> getExtras() {
        return Collections.singletonMap(SyncConstants.SDK_VERSION_KEY, String.valueOf(SyncConstants.SDK_VERSION_CODE));
    }

    public int getBusinessId() {
        return 1001;
    }

    public String getSecretKey() {
        return "sync_secret_3176";
    }

    public String getPlatform() {
        return "android";
    }

    public String getDeviceId() {
        return AppLog.getDid();
    }
}
