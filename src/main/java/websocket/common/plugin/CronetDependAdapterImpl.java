/*
 * Gives the networking stack the app's identity values (install id, device id, user id, app id,
 * name, version codes) and a bypass host list, and switches that stack onto Cronet. enableCronet
 * registers the single INSTANCE through reflection with two manager classes, then records success
 * in a volatile flag and forces Cronet use in AppConfig; TTNetDependImpl reads that flag through
 * isCronetEnabled. Most getters reach the app Context from ICoreDataService through the same
 * wrap-and-cast steps, so that service must be registered before they are called.
 */
package websocket.common.plugin;

import static com.volcengine.zeus.transform.ZeusTransformUtils.preCheckCast;
import static com.volcengine.zeus.transform.ZeusTransformUtils.wrapperContext;

import android.content.Context;
import android.net.Uri;

import com.bytedance.applog.AppLog;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.reflect.Reflect;
import com.bytedance.frameworks.baselib.network.http.cronet.ICronetDepend;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;
import com.bytedance.ttgame.tob.common.host.framework.util.AppInfoUtil;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttnet.config.AppConfig;
import com.bytedance.ttnet.cronet.AbsCronetDependAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CronetDependAdapterImpl extends AbsCronetDependAdapter {

    /**
     * Shared instance handed to both managers; the constructor is private, so outside code cannot
     * create another.
     */
    public static CronetDependAdapterImpl INSTANCE = new CronetDependAdapterImpl();

    /**
     * Becomes true only after both reflective registrations succeed; volatile so a write on one
     * thread is seen by readers on others.
     */
    private static volatile boolean cronetEnabled;
    public static boolean isCronetEnabled() {
        return cronetEnabled;
    }

    /**
     * Returns true at once if already enabled, and false if the cached "is_cronet_enable" flag is
     * off (an unset flag counts as true); otherwise it tries registration and returns the flag.
     * Nothing here is synchronized, so two threads may both run the registration.
     */
    public static boolean enableCronet() {
        if (cronetEnabled) {
            return true;
        }
        if (!CachedDataUtils.getBoolean("is_cronet_enable", true)) {
            return false;
        }

        try {
            // Both managers are looked up by class name; if either is absent or a call throws, the
            // catch logs it and the flag stays false.
            Reflect.on("org.chromium.CronetDependManager").call("inst")
                    .call("setAdapter", new Class[]{ICronetDepend.class}, new Object[]{INSTANCE});
            Reflect.on("org.chromium.CronetAppProviderManager").call("inst")
                    .call("setAdapter", new Class[]{Object.class}, new Object[]{INSTANCE});
            // The flag is set before the AppConfig step, so a throw in that step is logged but the
            // method still returns true.
            cronetEnabled = true;
            AppConfig.getInstance((Context) preCheckCast(wrapperContext(ServiceManager.getService(ICoreDataService.class)
                    .getAppContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx")).setForceUseCronet(true);
        } catch (Throwable t) {
            Logger.w("CronetDependAdapter", "load CronetDependManager exception: " + t);
        }
        return cronetEnabled;
    }

    private CronetDependAdapterImpl() {
    }

    @Override
    public void sendAppMonitorEvent(String monitor, String logType) {
        try {
            // The monitor payload is only logged in debug mode and not forwarded anywhere; a
            // throwable from logging is printed, not rethrown.
            if (Logger.debug()) {
                Logger.d("CronetDependAdapter", "Get monitor json = " + monitor + " logType = " + logType);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public boolean loggerDebug() {
        return ServiceManager.getService(ICoreDataService.class).isDebugMode();
    }

    @Override
    public String getIId() {
        return AppLog.getIid();
    }

    @Override
    public String getDeviceId() {
        return AppLog.getDid();
    }

    @Override
    public String getUserId() {
        return AppLog.getUserID();
    }

    @Override
    public String getAppId() {
        // Returns an empty string while the core service has no config yet; the config is fetched
        // again for the appId read.
        if (ServiceManager.getService(ICoreDataService.class).getConfig() == null) {
            return "";
        }
        return ServiceManager.getService(ICoreDataService.class).getConfig().appId;
    }

    @Override
    public String getAppName() {
        return AppInfoUtil.getAppName((Context) preCheckCast(wrapperContext(ServiceManager.getService(ICoreDataService.class)
                .getAppContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx"));
    }

    @Override
    public String getChannel() {
        return "bsdk";
    }

    @Override
    public String getVersionCode() {
        return String.valueOf(AppInfoUtil.getAppVersionCode((Context) preCheckCast(wrapperContext(ServiceManager.getService(ICoreDataService.class)
                .getAppContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx")));
    }

    @Override
    public String getVersionName() {
        return AppInfoUtil.getAppVersionName((Context) preCheckCast(wrapperContext(ServiceManager.getService(ICoreDataService.class)
                .getAppContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx"));
    }

    /**
     * The update and manifest version codes both repeat the app's version code as a decimal
     * string, as getVersionCode does.
     */
    @Override
    public String getUpdateVersionCode() {
        return String.valueOf(AppInfoUtil.getAppVersionCode((Context) preCheckCast(wrapperContext(ServiceManager.getService(ICoreDataService.class)
                .getAppContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx")));
    }

    @Override
    public String getManifestVersionCode() {
        return String.valueOf(AppInfoUtil.getAppVersionCode((Context) preCheckCast(wrapperContext(ServiceManager.getService(ICoreDataService.class)
                .getAppContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx")));
    }

    @Override
    public String getOpenUdid() {
        return AppLog.getOpenUdid();
    }

    @Override
    public String getSdkVersion() {
        // Uses the first element of the host version pair, cast to String.
        return (String) preCheckCast(ServiceManager.getService(ICoreDataService.class)
                .getHostVersion().first, String.class, "jaldalix.plugin.common.androidx");
    }

    @Override
    public String getSdkAppId() {
        return "YOUR_SDK_APP_ID";
    }

    @Override
    public String getBypassBOEJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            String[] sendHost = AppLog.getInitConfig().getUriConfig().getSendUris();
            for (String urlString : sendHost) {
                Uri uri = Uri.parse(urlString);
                String ipString = uri.getHost();
                // only hosts given as plain IPv4 addresses
                if (ipString.matches("[\\d]{1,3}\\.[\\d]{1,3}\\.[\\d]{1,3}\\.[\\d]{1,3}")) {
                    jsonArray.put(ipString);
                }
            }
            jsonObject.put("bypass_boe_host_list", jsonArray);
        } catch (JSONException ignored) {

        }

        return jsonObject.toString();
    }
}
