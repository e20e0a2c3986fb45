/*
 * Implements the network layer's API-process hook: it forwards finished requests to report methods
 * and supplies SDK common parameters to URLs and to AppLog. Each public entry point first calls
 * PatchProxy.proxy and, when that returns non-null, skips its own body. handleApiOk and
 * handleApiError check the generic request info as HttpRequestInfo and pass it on to reportApiOk
 * and reportApiError, whose bodies are empty in this class. addCommonParams and putCommonParams
 * each build the same two-key map of sdk_version and sdk_app_id. The version comes from the
 * ICoreDataService looked up through ServiceManager on every call.
 */
package websocket.common.plugin;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.Level;
import com.bytedance.frameworks.baselib.network.http.BaseHttpRequestInfo;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttnet.http.HttpRequestInfo;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.HashMap;
import java.util.Map;

public class AppLogApiHook implements NetworkParams.ApiProcessHook<HttpRequestInfo> {
    /**
     * Static redirect handle passed to every PatchProxy.proxy call in this class, so all instances
     * share it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public void handleApiError(String apiName, Throwable throwable, long duration, BaseHttpRequestInfo req) {
        // A non-null result from the proxy means the call was already handled, so nothing is
        // reported.
        if (PatchProxy.proxy(new Object[]{apiName, throwable, Long.valueOf(duration), req}, this, changeQuickRedirect, false, "7799853456f6e0933a2cc0880e87b9bd") != null) {
            return;
        } else {
            // The declared parameter is the broader BaseHttpRequestInfo, so preCheckCast checks it
            // against HttpRequestInfo before the cast.
            reportApiError(apiName, throwable, duration, (HttpRequestInfo) ZeusTransformUtils.preCheckCast(req, HttpRequestInfo.class, "jaldalix.plugin.common.androidx"));
        }
    }

    public void handleApiOk(String apiName, long duration, BaseHttpRequestInfo req) {
        if (PatchProxy.proxy(new Object[]{apiName, Long.valueOf(duration), req}, this, changeQuickRedirect, false, "d3e9c55c045d0c142b5b3db28c7ad5dc") != null) {
            return;
        } else {
            reportApiOk(apiName, duration, (HttpRequestInfo) ZeusTransformUtils.preCheckCast(req, HttpRequestInfo.class, "jaldalix.plugin.common.androidx"));
        }
    }

    /**
     * Empty here; handleApiOk ends in this call.
     */
    public void reportApiOk(String apiName, long duration, HttpRequestInfo req) {
    }

    /**
     * Empty here; handleApiError ends in this call.
     */
    public void reportApiError(String apiName, Throwable throwable, long duration, HttpRequestInfo req) {
    }

    /**
     * Returns url unchanged and ignores isPost and params.
     */
    public String addRequestVertifyParams(String url, boolean isPost, Object... params) {
        return url;
    }

    public String addCommonParams(String url, boolean isTt) {
        // The boolean is boxed as a Byte, 1 for true and 0 for false, for the proxy argument
        // array; a non-null result's payload becomes the returned URL.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url, new Byte((byte) (isTt ? 1 : 0))}, this, changeQuickRedirect, false, "01963f6ed2e498ede5fb00c32f9c1cd3");
        if (result != null) {
            return (String) result.result;
        }
        // buildSdkParams builds a fresh map on each call, so the host version is read again every
        // time a URL is built.
        return PluginCommonParams.addCommonParams(url, isTt, buildSdkParams());
    }

    public void putCommonParams(Map<String, String> commonParams, boolean needEncrypt) {
        if (PatchProxy.proxy(new Object[]{commonParams, new Byte((byte) (needEncrypt ? 1 : 0))}, this, changeQuickRedirect, false, "683a0272a39740552d03c8cc9cb356a7") != null) {
            return;
        }
        // The sdk keys are written into the map this wrapper returns, and that same map is what
        // goes to AppLog.
        Map<String, String> finalParams = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(commonParams, Map.class, "jaldalix.plugin.common.androidx");

        HashMap<String, String> sdkParams = new HashMap<>();

        sdkParams.put("sdk_version", (String) ((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getHostVersion().first);
        sdkParams.put("sdk_app_id", "YOUR_SDK_APP_ID");
        // putAll overwrites any sdk_version or sdk_app_id already present in the incoming map.
        finalParams.putAll(sdkParams);
        // Passes the wrapped app context, the merged map and the caller's encryption flag to
        // AppLog at Level.L0.
        AppLog.putCommonParams((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getAppContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx"), finalParams, needEncrypt, Level.L0);
    }

    /**
     * Builds the same two entries as putCommonParams; used by addCommonParams.
     */
    private HashMap<String, String> buildSdkParams() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "958f20602243679958e3c398e992b5a0");
        if (result != null) {
            return (HashMap) result.result;
        }
        HashMap<String, String> sdkParams = new HashMap<>();
        // getHostVersion returns a Pair, and only its first element is used as the version string.
        sdkParams.put("sdk_version", (String) ((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getHostVersion().first);
        sdkParams.put("sdk_app_id", "YOUR_SDK_APP_ID");
        return sdkParams;
    }

    public void onTryInit() {
    }
}
