/*
 * Exercises the query parameters added to URLs, both through the net utils that RealChannel
 * exposes and through AppLogApiHook. setUp installs a host with a fixed app id and fixed host and
 * plug-in version pairs, and sets AppLog's aid and device id. Each test parses the returned string
 * with Uri and reads single parameters. A handler registered on the net utils is called with the
 * caller's URL. It can add parameters and custom JSON keys, but fixed keys such as app_id
 * overwrite what it puts.
 */
package websocket.common.plugin;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;
import android.util.Pair;

import com.bytedance.applog.AppLog;
import com.bytedance.ttgame.tob.common.host.Host;
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext;
import com.bytedance.ttgame.tob.common.plugin.main.RealChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonParamsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Comes from a fresh channel; the host values it adds are the ones installed in setUp.
     */
    private final IPluginContext.NetUtils netUtils = new RealChannel().getNetUtils();
    private Host.CoreData host;

    @Before
    public void setUp() {
        host = Host.install(app);
        // These values reappear in the assertions: 3176 as app_id, the two version names, 1128 as
        // aid and 7001 as device_id.
        host.config.appId = "3176";
        host.hostVersion = new Pair<>("1.2.0", 120);
        host.pluginVersion = new Pair<>("2.0.0", 200);
        AppLog.setAid("1128");
        AppLog.setDid("7001");
    }

    // The channel's net utils add AppLog's and the plug-in's params to a URL, into the
    // caller's map, with the custom JSON.
    @Test
    public void netUtilsAddCommonParams() throws JSONException {
        // An optional module is sent in optionals_version as a JSON map from name to version name;
        // the numeric code 31 is left out.
        host.optionalVersions.put("pay", new Pair<>("3.1", 31));
        Map<String, String> params = new HashMap<>();
        params.put("scene", "start");
        // The existing x=1 stays, and the caller's scene entry is copied into the URL.
        Uri url = Uri.parse(netUtils.addCommonParams("https://api.example/game/v1?x=1", true, params));
        assertEquals("1", url.getQueryParameter("x"));
        assertEquals("1128", url.getQueryParameter("aid"));
        assertEquals("7001", url.getQueryParameter("device_id"));
        assertEquals("start", url.getQueryParameter("scene"));
        assertEquals("3176", url.getQueryParameter("app_id"));
        assertEquals("1.2.0", url.getQueryParameter("jaldalix_version"));
        assertEquals("2.0.0", url.getQueryParameter("jaldalix_plugin_version"));
        assertEquals("{\"pay\":\"3.1\"}", url.getQueryParameter("optionals_version"));
        // The host has no ticket id in this test, so no ticket_id parameter is added.
        assertNull(url.getQueryParameter("ticket_id"));
        // The caller's map is filled in place, so it holds app_id afterwards.
        assertEquals("3176", params.get("app_id"));
        JSONObject custom = new JSONObject(url.getQueryParameter("custom"));
        assertEquals(app.getPackageName(), custom.getString("real_package_name"));
        assertEquals("android", custom.getString("device_platform"));
    }

    // The network hook: a game_tob_sdk settings v3 URL keeps only its own aid and gets the host and
    // plug-in version codes once; other callers keep theirs; putCommonParams fills the sdk keys.
    @Test
    public void appLogHookAndSettingsRewrites() {
        // With a ticket id set, the hook adds ticket_id.
        host.ticketId = "t1";
        AppLogApiHook hook = new AppLogApiHook();
        Uri settings = Uri.parse(hook.addCommonParams(
                "https://settings.example/service/settings/v3/?caller_name=game_tob_sdk&aid=3176&version_code=1&update_version_code=2", true));
        assertEquals(singletonList("3176"), settings.getQueryParameters("aid"));
        assertEquals(singletonList("120"), settings.getQueryParameters("version_code"));
        assertEquals(singletonList("200"), settings.getQueryParameters("update_version_code"));
        assertEquals("1.2.0", settings.getQueryParameter("sdk_version"));
        assertEquals("t1", settings.getQueryParameter("ticket_id"));
        // Another caller_name keeps its version_code 1 and receives AppLog's aid 1128.
        Uri other = Uri.parse(hook.addCommonParams("https://settings.example/service/settings/v3/?caller_name=other&version_code=1", true));
        assertEquals(singletonList("1"), other.getQueryParameters("version_code"));
        assertEquals(singletonList("1128"), other.getQueryParameters("aid"));

        Map<String, String> params = new HashMap<>();
        params.put("sdk_version", "0.9");
        // putCommonParams replaces the existing sdk_version 0.9 with the host's 1.2.0.
        hook.putCommonParams(params, false);
        assertEquals("1.2.0", params.get("sdk_version"));
        assertEquals("YOUR_SDK_APP_ID", params.get("sdk_app_id"));
        assertEquals("7001", params.get("device_id"));
    }

    // A handler sees the caller's URL, its params lose to the fixed keys, and it has the last word
    // on the custom JSON.
    @Test
    public void handlersFeedParamsAndCustomJson() throws JSONException {
        List<String> urls = new ArrayList<>();
        // The handler also puts app_id, which ends as 3176 in the URL because the fixed key is
        // written after the handler runs.
        netUtils.addCommonParamsHandler(new IPluginContext.NetUtils.ICommonParamsHandler() {
            @Override
            public void handleCommonParams(String url, Map<String, String> params) {
                urls.add(url);
                params.put("h", "1");
                params.put("app_id", "h");
            }

            @Override
            public void handleCustomParams(JSONObject custom) {
                try {
                    custom.put("hc", 2).put("channel_op", "h");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // A null params map is accepted.
        Uri url = Uri.parse(netUtils.addCommonParams("https://api.example/a", true, null));
        // The handler received the URL exactly as the caller passed it, before any parameters were
        // added.
        assertEquals("[https://api.example/a]", urls.toString());
        assertEquals("1", url.getQueryParameter("h"));
        assertEquals("3176", url.getQueryParameter("app_id"));
        // getCustomParams returns the JSON text with the handler's keys, and channel_op keeps the
        // handler's value.
        JSONObject custom = new JSONObject(netUtils.getCustomParams());
        assertEquals(2, custom.getInt("hc"));
        assertEquals("h", custom.getString("channel_op"));
    }
}
