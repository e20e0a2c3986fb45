/*
 * Answers TTNet's callbacks for this plugin. It supplies the app Context, fixed host names and
 * config servers, and reports whether Cronet was enabled; it also forwards events and config
 * updates to the core data and monitor services and runs GET requests through the Retrofit
 * service. The key-value calls all use the "gsdk" SharedPreferences file in private mode (0), so
 * values written by saveMapToProvider are the ones getProviderString and getProviderInt read back.
 * Several callbacks do nothing or return null or false.
 */
package websocket.common.plugin;

import static com.volcengine.zeus.transform.ZeusTransformUtils.instanceOf;
import static com.volcengine.zeus.transform.ZeusTransformUtils.preCheckCast;
import static com.volcengine.zeus.transform.ZeusTransformUtils.wrapperContext;
import static com.volcengine.zeus.transform.ZeusTransformUtils.wrapperContextForParams;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.monitor.IMonitorService;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService;
import com.bytedance.ttgame.tob.common.host.framework.network.TTHttpApi;
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttnet.ITTNetDepend;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TTNetDependImpl implements ITTNetDepend {

    @Override
    public Address getLocationAdress(Context context) {
        return null;
    }

    @Override
    public void monitorLogSend(String action, JSONObject json) {
        // stub
    }

    @Override
    public Context getContext() {
        return (Context) preCheckCast(wrapperContext(ServiceManager.getService(ICoreDataService.class)
                .getAppContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx");
    }

    @Override
    public boolean isCronetPluginInstalled() {
        // Mirrors the flag set by CronetDependAdapterImpl.enableCronet, so it stays false until
        // that registration succeeds.
        return CronetDependAdapterImpl.isCronetEnabled();
    }

    @Override
    public void onColdStartFinish() {

    }

    @Override
    public void mobOnEvent(Context context, String category, String label, JSONObject json) {
        // A null payload is replaced by an empty JSONObject; the context and label are not used.
        if (json == null) {
            ServiceManager.getService(ICoreDataService.class).sendLog(category, new JSONObject());
        } else {
            ServiceManager.getService(ICoreDataService.class).sendLog(category, json);
        }
    }

    @Override
    public void onAppConfigUpdated(Context context, JSONObject config) {
        // Every app config update is sent to the monitor service under the "api_all" key.
        ServiceManager.getService(IMonitorService.class).monitorCommonLog("api_all", config);
    }

    @Override
    public void onNetConfigUpdate(JSONObject config, boolean isHttps) {

    }

    @Override
    public String getHostSuffix() {
        // Combined with the "ib" prefix below, this gives "ib.api-one.example", the first host in
        // getHostReverseMap.
        return ".api-one.example";
    }

    @Override
    public String getCdnHostSuffix() {
        return null;
    }
    @Override
    public String getApiIHostPrefix() {
        return "ib";
    }

    @Override
    public String getShareCookieMainDomain() {
        return "api-one.example";
    }

    @Override
    public Map<String, String> getHostReverseMap() {
        // Maps each full host name to its short prefix; a new map is built on every call.
        Map<String ,String> hosts = new HashMap<>();
        hosts.put("ib.api-one.example", "ib");
        hosts.put("log.api-one.example", "log");
        hosts.put("security.api-one.example", "security");
        hosts.put("ichannel.api-one.example", "ichannel");
        hosts.put("isub.api-one.example", "isub");
        hosts.put("mon.api-one.example", "mon");
        return hosts;
    }


    @Override
    public boolean isPrivateApiAccessEnabled() {
        return false;
    }

    @Override
    public String executeGet(int maxLength, String url) {
        // Gets a Retrofit for the bsdkDomain from the network settings, creates TTHttpApi and
        // executes a GET to url, returning the body as a String. maxLength is not used, and
        // nothing here catches a failure from the request, so it reaches the caller.
        return (String) preCheckCast(((TTHttpApi)preCheckCast((((IRetrofitService)preCheckCast(ServiceManager.getService(IRetrofitService.class),
                IRetrofitService.class,
                "jaldalix.plugin.common.androidx")).getRetrofit(NetworkSettingsConfig.getInstance().bsdkDomain)).create(TTHttpApi.class),
                TTHttpApi.class, "jaldalix.plugin.common.androidx")).get(true, url, null,null, null).execute().body(), String.class, "jaldalix.plugin.common.androidx");
    }

    @Override
    public String[] getConfigServers() {
        return new String[]{"dm.news-one.example"
                , "dm.corp-one.example"
                , "dm.static-one.example"
                , "dm-hl.news-one.example"};
    }

    @Override
    public int checkHttpRequestException(Throwable t, String[] sUrls) {
        // Error classification is delegated to HttpErrorCodes.
        return HttpErrorCodes.checkHttpRequestException(t, sUrls);

    }

    @Override
    public String getProviderString(Context context, String key, String defaultValue) {
        // Reads from the same "gsdk" preferences file that saveMapToProvider writes.
        return ((Context) wrapperContextForParams(context, Context.class, "jaldalix.plugin.common.androidx"))
                .getSharedPreferences("gsdk", 0).getString(key, defaultValue);
    }

    @Override
    public int getProviderInt(Context context, String key, int defaultValue) {
        return ((Context) wrapperContextForParams(context, Context.class, "jaldalix.plugin.common.androidx"))
                .getSharedPreferences("gsdk", 0).getInt(key, defaultValue);
    }

    @Override
    public void saveMapToProvider(Context context, Map<String, ?> map) {
        context = ((Context) wrapperContextForParams(context, Context.class, "jaldalix.plugin.common.androidx"));
        map = (Map<String, ?>) wrapperContextForParams(map, Map.class, "jaldalix.plugin.common.androidx");
        // Each entry is stored by the type of its value, tested in the order Integer, Long, Float,
        // Boolean, String; other types, such as a Double, are skipped. Example: {"a":3,"b":true}
        // stores int a=3 and boolean b=true. A null map writes nothing. Any throwable, such as a
        // non-String key failing the cast, is swallowed before commit, so none of the entries are
        // saved.
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("gsdk", 0).edit();
            if (map != null) {
                for (Object object : map.entrySet()) {
                    Map.Entry entry = (Map.Entry) preCheckCast(object, Map.Entry.class, "jaldalix.plugin.common.androidx");
                    Object value = entry.getValue();
                    if (instanceOf(value, Integer.class)) {
                        editor.putInt((String) preCheckCast(entry.getKey(), String.class, "jaldalix.plugin.common.androidx"),
                                (Integer) preCheckCast(value, Integer.class, "jaldalix.plugin.common.androidx"));
                    } else if (instanceOf(value, Long.class)) {
                        editor.putLong((String) preCheckCast(entry.getKey(), String.class, "jaldalix.plugin.common.androidx"),
                                (Long) preCheckCast(value, Long.class, "jaldalix.plugin.common.androidx"));
                    } else if (instanceOf(value, Float.class)) {
                        editor.putFloat((String) preCheckCast(entry.getKey(), String.class, "jaldalix.plugin.common.androidx"),
                                (Float) preCheckCast(value, Float.class, "jaldalix.plugin.common.androidx"));
                    } else if (instanceOf(value, Boolean.class)) {
                        editor.putBoolean((String) preCheckCast(entry.getKey(), String.class, "jaldalix.plugin.common.androidx"),
                                (Boolean) preCheckCast(value, Boolean.class, "jaldalix.plugin.common.androidx"));
                    } else if (instanceOf(value, String.class)) {
                        editor.putString((String) preCheckCast(entry.getKey(), String.class, "jaldalix.plugin.common.androidx"),
                                (String) preCheckCast(value, String.class, "jaldalix.plugin.common.androidx"));
                    }
                }
                // commit writes synchronously and returns whether it succeeded; that result is
                // ignored here.
                editor.commit();
            }
        } catch (Throwable ignored) {

        }
    }
}
