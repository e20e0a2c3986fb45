/*
 * Adapts the NetworkClient interface to the host's Retrofit stack so that SDK code can make
 * blocking HTTP calls through it. Each instance takes one IRetrofit for BASE_URL from
 * IRetrofitService when it is created. Every request creates a TTHttpApi, turns the header map
 * into a list of Header objects, runs the call synchronously with execute(), and returns the
 * response body checked as a String. The form POST flattens its pairs into a map, and the byte
 * POST wraps the raw body. Both POST variants turn any Exception into a printed stack trace and a
 * null return, while GET lets exceptions reach the caller. The ReqContext argument goes only to
 * PatchProxy.
 */
package websocket.common.plugin;

import android.util.Pair;

import com.bytedance.common.utility.NetworkClient;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofit;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService;
import com.bytedance.ttgame.tob.common.host.framework.network.TTHttpApi;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BsdkHttpClient extends NetworkClient {
    /**
     * Base URL given to getRetrofit once per instance; each call still passes its own url to the
     * API methods as given.
     */
    private static final String BASE_URL = "https://api.sdk.example/";

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Resolved during field initialisation, so every request made by this instance goes through
     * the same retrofit.
     */
    private final IRetrofit retrofit = ((IRetrofitService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(IRetrofitService.class), IRetrofitService.class, "jaldalix.plugin.common.androidx")).getRetrofit(BASE_URL);

    public String get(String url, Map<String, String> headers, ReqContext p) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url, headers, p}, this, changeQuickRedirect, false, "d86b535696d9bf7ba01d7962d17e4bc6");
        if (result != null) {
            return (String) result.result;
        } else {
            Map<String, String> hs = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(headers, Map.class, "jaldalix.plugin.common.androidx");
            // create is called on every request; the resulting proxy is not kept.
            TTHttpApi api = (TTHttpApi) ZeusTransformUtils.preCheckCast(retrofit.create(TTHttpApi.class), TTHttpApi.class, "jaldalix.plugin.common.androidx");
            List<Header> reqHeaders = new ArrayList<>();
            // A null header map gives an empty header list, not an error.
            if (hs != null) {
                for (Map.Entry<String, String> entry : hs.entrySet()) {

                    Map.Entry<String, String> checkedEntry = (Map.Entry<String, String>) ZeusTransformUtils.preCheckCast(entry, Map.Entry.class, "jaldalix.plugin.common.androidx");
                    reqHeaders.add(new Header((String) ZeusTransformUtils.preCheckCast(checkedEntry.getKey(), String.class, "jaldalix.plugin.common.androidx"), (String) ZeusTransformUtils.preCheckCast(checkedEntry.getValue(), String.class, "jaldalix.plugin.common.androidx")));
                }
            }

            // execute() blocks the calling thread, and nothing here catches its exceptions, so
            // network failures reach the caller.
            return (String) ZeusTransformUtils.preCheckCast(api.get(true, url, null, reqHeaders, null).execute().body(), String.class, "jaldalix.plugin.common.androidx");
        }
    }

    public String post(String url, List<Pair<String, String>> params, Map<String, String> headers, ReqContext p) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url, params, headers, p}, this, changeQuickRedirect, false, "b318bc7da2de660642a0efb8723b6b84");
        if (result != null) {
            return (String) result.result;
        } else {
            // The wrapped list is the one iterated below.
            List<Pair<String, String>> ps = (List<Pair<String, String>>) ZeusTransformUtils.wrapperContextForParams(params, List.class, "jaldalix.plugin.common.androidx");
            Map<String, String> hs = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(headers, Map.class, "jaldalix.plugin.common.androidx");

            try {
                TTHttpApi api = (TTHttpApi) ZeusTransformUtils.preCheckCast(retrofit.create(TTHttpApi.class), TTHttpApi.class, "jaldalix.plugin.common.androidx");
                Map<String, String> postParams = new HashMap<>();
                // Pairs are copied into a HashMap, so duplicate keys keep only the last value:
                // ("a","1") then ("a","2") sends a=2.
                for (Pair<String, String> pr : ps) {

                    Pair<String, String> checkedPair = (Pair<String, String>) ZeusTransformUtils.preCheckCast(pr, Pair.class, "jaldalix.plugin.common.androidx");
                    postParams.put(checkedPair.first, checkedPair.second);
                }

                List<Header> reqHeaders = new ArrayList<>();
                if (hs != null) {
                    for (Map.Entry<String, String> entry : hs.entrySet()) {

                        Map.Entry<String, String> checkedEntry = (Map.Entry<String, String>) ZeusTransformUtils.preCheckCast(entry, Map.Entry.class, "jaldalix.plugin.common.androidx");
                        reqHeaders.add(new Header((String) ZeusTransformUtils.preCheckCast(checkedEntry.getKey(), String.class, "jaldalix.plugin.common.androidx"), (String) ZeusTransformUtils.preCheckCast(checkedEntry.getValue(), String.class, "jaldalix.plugin.common.androidx")));
                    }

                }
                // Sends the flattened map as the POST parameters, together with the converted
                // headers.
                return (String) ZeusTransformUtils.preCheckCast(api.doPost(url, reqHeaders, postParams).execute().body(), String.class, "jaldalix.plugin.common.androidx");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public String post(String url, byte[] body, Map<String, String> headers, ReqContext p) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url, body, headers, p}, this, changeQuickRedirect, false, "a35651dbfe17960eeea6e8e15dd31c41");
        if (result != null) {
            return (String) result.result;
        } else {
            Map<String, String> hs = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(headers, Map.class, "jaldalix.plugin.common.androidx");
            try {
                TTHttpApi api = (TTHttpApi) ZeusTransformUtils.preCheckCast(retrofit.create(TTHttpApi.class), TTHttpApi.class, "jaldalix.plugin.common.androidx");
                List<Header> reqHeaders = new ArrayList<>();
                if (hs != null) {
                    for (Map.Entry<String, String> entry : hs.entrySet()) {

                        Map.Entry<String, String> checkedEntry = (Map.Entry<String, String>) ZeusTransformUtils.preCheckCast(entry, Map.Entry.class, "jaldalix.plugin.common.androidx");
                        reqHeaders.add(new Header((String) ZeusTransformUtils.preCheckCast(checkedEntry.getKey(), String.class, "jaldalix.plugin.common.androidx"), (String) ZeusTransformUtils.preCheckCast(checkedEntry.getValue(), String.class, "jaldalix.plugin.common.androidx")));
                    }
                }
                // The bytes are labelled text/plain with UTF-8 whatever they contain.
                return (String) ZeusTransformUtils.preCheckCast(api.doPost(url, reqHeaders, new TypedByteArray("text/plain;charset=utf-8", body, new String[0])).execute().body(), String.class, "jaldalix.plugin.common.androidx");
            } catch (Exception e) {
                // Same rule as the form POST: any exception is printed and null is returned.
                e.printStackTrace();
                return null;
            }
        }
    }
}
