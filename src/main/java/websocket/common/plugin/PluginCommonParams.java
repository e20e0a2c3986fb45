/*
 * Builds the full request URL for plugin network calls. It merges AppLog's common parameters, the
 * caller's parameter map, values from registered handlers, and a fixed set of device, locale and
 * version fields into one query string. addCommonParams drives the flow: AppLog augments the URL,
 * each handler edits the map, the fixed keys are added, the config-endpoint and settings-endpoint
 * rewrites are applied, and the map is appended as a query. getCustomParams and getIntlInfo each
 * serialize a JSON object that becomes a single parameter value. The handler list and the carrier
 * region are static and shared by every call, so they take effect only for URLs built after they
 * are set.
 */
package websocket.common.plugin;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.Level;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext;
import com.bytedance.ttgame.tob.common.host.base.api.utils.DebugUtils;
import com.bytedance.ttgame.tob.common.host.base.api.utils.UriUtils;
import com.bytedance.ttgame.tob.common.host.framework.util.AppInfoUtil;
import com.bytedance.ttgame.tob.common.host.framework.util.HashUtil;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginCommonParams {
    /**
     * getIntlInfo reads this value into intl_info. It stays empty until setCarrierRegion is
     * called, and the latest value set applies to every URL built afterwards.
     */
    private static String carrierRegion = "";
    /**
     * Handlers are kept in registration order. addCommonParams consults each one for the parameter
     * map, and getCustomParams consults each one for the custom JSON. Nothing removes entries, so
     * registering the same handler twice makes it run twice.
     */
    private static final List<IPluginContext.NetUtils.ICommonParamsHandler> commonParamsHandlers = new ArrayList<>();
    /**
     * Passed to PatchProxy.proxy at the top of each method. A non-null result from that call is
     * returned in place of running the method body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void setCarrierRegion(String carrierRegionStr) {
        carrierRegion = carrierRegionStr;
    }

    /**
     * The handler is wrapped before it is stored. If PatchProxy returns a result, the handler is
     * not registered at all.
     */
    public static void registerCommonParamsHandler(IPluginContext.NetUtils.ICommonParamsHandler handler) {
        if (PatchProxy.proxy(new Object[]{handler}, null, changeQuickRedirect, true, "4171b31de3bb398d369bdfefeb87cfa2") != null) {
            return;
        }
        handler = (IPluginContext.NetUtils.ICommonParamsHandler) ZeusTransformUtils.wrapperContextForParams(handler, IPluginContext.NetUtils.ICommonParamsHandler.class, "jaldalix.plugin.common.androidx");
        commonParamsHandlers.add(handler);
    }

    /**
     * Returns the URL with AppLog's parameters, followed by params plus the fields below as an
     * appended query. hostFirst is only passed on to AppLog.
     */
    public static String addCommonParams(String url, boolean hostFirst, Map<String, String> params) {
        ChangeQuickRedirect changeQuickRedirect2 = changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url, new Byte(hostFirst ? (byte) 1 : 0), params}, null, changeQuickRedirect2, true, "966191f767488c3735f37ce6524c1d5f");
        if (result != null) {
            return (String) result.result;
        }
        Map params2 = (Map) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "jaldalix.plugin.common.androidx");
        String aid = null;
        // Settings requests carry their own aid, which overrides the one AppLog adds
        if (url.contains("service/settings/v3")) {
            // If parsing fails, the error is printed and aid stays null, so no override happens.
            try {
                Uri uri = Uri.parse(url);
                if (uri.getQueryParameter("aid") != null) {
                    aid = uri.getQueryParameter("aid");
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        // AppLog augments the original URL here. The handlers below still receive the original
        // url, not this result.
        String url2 = AppLog.addNetCommonParams((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getAppContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx"), url, hostFirst, Level.L0);
        // A null map is replaced by a LinkedHashMap, so the final query keeps the order of the
        // puts below.
        if (params2 == null) {
            params2 = new LinkedHashMap<>();
        }
        // Handlers run before the fixed keys. Any key a handler sets that is also put below, such
        // as app_id, is overwritten.
        for (Object handler : commonParamsHandlers) {
            ((IPluginContext.NetUtils.ICommonParamsHandler) ZeusTransformUtils.preCheckCast(handler, IPluginContext.NetUtils.ICommonParamsHandler.class, "jaldalix.plugin.common.androidx")).handleCommonParams(url, params2);
        }
        // Only a non-empty aid triggers the override. The aid query parameter is then removed from
        // the AppLog-augmented URL and re-added through the map, so it lands in the appended
        // query.
        if (aid != null && !TextUtils.isEmpty(aid)) {
            url2 = UriUtils.removeQuery(url2, "aid").toString();
            params2.put("aid", aid);
        }
        params2.put("app_id", ((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getConfig().appId);
        params2.put("intl_info", getIntlInfo());
        // Language and country are joined with an underscore, for example "en_US". An empty
        // country gives "en_".
        params2.put("sdk_language", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        params2.put("channel_op", "bsdk");
        params2.put("app_package", ((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getAppContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx")).getPackageName());
        params2.put("device_model", Build.MODEL);
        params2.put("custom", getCustomParams());
        params2.put("jaldalix_version", ((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getHostVersion().first);
        params2.put("jaldalix_plugin_version", ((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getPluginVersion().first);
        params2.put("open_aid", "PLUGIN_AID_PLACEHOLDER");
        params2.put("ssid", AppLog.getSsid());
        params2.put("app_name", AppInfoUtil.getAppName((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getAppContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx")));
        params2.put("package_channel", ((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getPackageChannel());
        // This key is added only when the core service reports a non-empty value.
        if (!TextUtils.isEmpty(((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getTicketId())) {
            params2.put("ticket_id", ((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getTicketId());
        }
        // getAllOptionalVersion must return a non-null map. Each entry stores its Pair's first
        // element under its key, so "x" mapped to Pair(name, code) becomes {"x": name}. An entry
        // that JSONObject rejects is skipped silently.
        Map optionalVersionMap = ((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getAllOptionalVersion();
        JSONObject optionalVersions = new JSONObject();
        for (Object obj : optionalVersionMap.entrySet()) {
            Map.Entry entry = (Map.Entry) ZeusTransformUtils.preCheckCast(obj, Map.Entry.class, "jaldalix.plugin.common.androidx");
            try {
                optionalVersions.put((String) ZeusTransformUtils.preCheckCast(entry.getKey(), String.class, "jaldalix.plugin.common.androidx"), ((Pair) ZeusTransformUtils.preCheckCast(entry.getValue(), Pair.class, "jaldalix.plugin.common.androidx")).first);
            } catch (JSONException e) {
            }
        }
        params2.put("optionals_version", optionalVersions.toString());
        // The config rewrite runs before the settings rewrite. Each returns the URL unchanged when
        // it does not apply.
        String urlWithConfigUri = addVersionUriParams(addConfigUriParams(url2));
        StringBuilder sb = new StringBuilder(urlWithConfigUri);
        // A URL without '?' gets '?' before the pairs, and one that already has a query gets '&'.
        if (sb.toString().indexOf('?') < 0) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        List<Pair<String, String>> paramPairList = new ArrayList<>();
        for (Object obj : params2.entrySet()) {
            Map.Entry entry = (Map.Entry) ZeusTransformUtils.preCheckCast(obj, Map.Entry.class, "jaldalix.plugin.common.androidx");
            // Values pass through String.valueOf, so a null value is sent as the text "null".
            paramPairList.add(new Pair(entry.getKey(), String.valueOf(entry.getValue())));
        }
        // NetworkUtils.format receives the pair list with UTF-8 as the charset, and its result
        // becomes the tail of the URL.
        sb.append(NetworkUtils.format(paramPairList, "UTF-8"));
        return sb.toString();
    }

    /**
     * Applies only to URLs that start with the plugin config endpoint prefix; any other URL is
     * returned unchanged.
     */
    private static String addConfigUriParams(String url) {
        ChangeQuickRedirect changeQuickRedirect2 = changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect2, true, "9e8af42ef32df3c660c32a06edb5baa4");
        if (result != null) {
            return (String) result.result;
        }
        if (!url.startsWith("https://security.sdk-host.example/api/plugin/config/v2")) {
            return url;
        }
        // For config URLs, the query gains, in order: device_id, channel, update_version_code (the
        // second element of the host version pair), a fixed aid, and game_plugin_aid from AppLog.
        Uri uri = Uri.parse(url);
        // device_id carries the value of HashUtil.longHashCode for AppLog's device id, not the id
        // itself.
        Uri uri2 = UriUtils.addUriParameter(uri, "device_id", String.valueOf(HashUtil.longHashCode(AppLog.getDid())));
        // channel is "jaldalix_test" only when an app context exists and DebugUtils reports debug;
        // otherwise it is "jaldalix_release".
        return UriUtils.addUriParameter(UriUtils.addUriParameter(UriUtils.addUriParameter(UriUtils.addUriParameter(uri2, "channel", (Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getAppContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx") != null && DebugUtils.isDebug((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getAppContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx")) ? "jaldalix_test" : "jaldalix_release"), "update_version_code", String.valueOf((Object) ((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getHostVersion().second)), "aid", "PLUGIN_AID_PLACEHOLDER"), "game_plugin_aid", AppLog.getAid()).toString();
    }

    /**
     * Rewrites the version fields only for settings requests whose caller_name contains
     * "game_tob_sdk".
     */
    private static String addVersionUriParams(String url) {
        ChangeQuickRedirect changeQuickRedirect2 = changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect2, true, "a69960bb231a40bb8d8de839a3dbfeb1");
        if (result != null) {
            return (String) result.result;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        String callerName = uri.getQueryParameter("caller_name");
        // A missing path or caller_name leaves the URL unchanged. Unlike the check in
        // addCommonParams, only the path is tested for the settings marker, not the whole URL.
        if (path == null || !path.contains("service/settings/v3") || callerName == null || !callerName.contains("game_tob_sdk")) {
            return url;
        }
        // Settings requests report the plugin version as update_version_code and the host version as version_code
        return UriUtils.addUriParameter(UriUtils.addUriParameter(Uri.parse(UriUtils.removeQuery(UriUtils.removeQuery(url, "update_version_code").toString(), "version_code").toString()), "update_version_code", String.valueOf((Object) ((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getPluginVersion().second)), "version_code", String.valueOf((Object) ((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getHostVersion().second)).toString();
    }

    /**
     * Builds the JSON string sent as the custom parameter. Handlers run after the fixed fields, so
     * they can add fields or replace them.
     */
    public static String getCustomParams() {
        ChangeQuickRedirect changeQuickRedirect2 = changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect2, true, "cafa2a39c7e70ea3d77c4b3693bf3bdb");
        if (result != null) {
            return (String) result.result;
        }
        JSONObject json = new JSONObject();
        String openUdid = AppLog.getOpenUdid();
        try {
            // open_udid is coerced to an empty string because org.json drops a key whose value is
            // null, so this key is always present. uuid and userid_b have no such guard.
            if (TextUtils.isEmpty(openUdid)) {
                openUdid = "";
            }
            json.put("open_udid", openUdid);
            json.put("uuid", AppLog.getUdid());
            InitConfig initConfig = AppLog.getInitConfig();
            // version_code appears only when AppLog has an InitConfig.
            if (initConfig != null) {
                json.put("version_code", initConfig.getVersionCode());
            }
            json.put("device_platform", "android");
            json.put("real_package_name", ((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getAppContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx")).getPackageName());
            json.put("channel_op", "bsdk");
            json.put("userid_b", ((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getUserId());
            for (Object handler : commonParamsHandlers) {
                ((IPluginContext.NetUtils.ICommonParamsHandler) ZeusTransformUtils.preCheckCast(handler, IPluginContext.NetUtils.ICommonParamsHandler.class, "jaldalix.plugin.common.androidx")).handleCustomParams(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Locale data comes from two sources. sys_language and sys_region come from the system
     * resources configuration, while app_region and app_language come from the process default
     * Locale, and the two can differ. app_language uses Locale.toString, for example "en_US".
     */
    private static String getIntlInfo() {
        ChangeQuickRedirect changeQuickRedirect2 = changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect2, true, "f4ec965f561480196e592d5a9e3021ba");
        if (result != null) {
            return (String) result.result;
        }
        try {
            JSONObject intlInfo = new JSONObject();
            intlInfo.put("carrier_region", carrierRegion);
            intlInfo.put("sys_language", getSystemLanguage());
            intlInfo.put("sys_region", getSystemRegion());
            intlInfo.put("timezone_name", TimeZone.getDefault().getID());
            intlInfo.put("app_region", Locale.getDefault().getCountry());
            intlInfo.put("app_language", Locale.getDefault().toString());
            return intlInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * API level 24 and later read the first entry of the configuration's LocaleList; older levels
     * read the single locale field.
     */
    private static String getSystemLanguage() {
        ChangeQuickRedirect changeQuickRedirect2 = changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect2, true, "c1a036ca48f40bcc19623065cde6137a");
        if (result != null) {
            return (String) result.result;
        }
        Configuration cfg = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= 24) {
            return cfg.getLocales().get(0).getLanguage();
        }
        return cfg.locale.getLanguage();
    }

    /**
     * Follows the same version split as getSystemLanguage but returns the country code, which may
     * be empty.
     */
    private static String getSystemRegion() {
        ChangeQuickRedirect changeQuickRedirect2 = changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect2, true, "88e0936b5da656f020c869b0ace7af71");
        if (result != null) {
            return (String) result.result;
        }
        Configuration cfg = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= 24) {
            return cfg.getLocales().get(0).getCountry();
        }
        return cfg.locale.getCountry();
    }
}
