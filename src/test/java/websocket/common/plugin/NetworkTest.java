/*
 * Checks the HTTP setup that RealChannel.preInit installs: the TTNet depend and API hook, and the
 * default NetworkClient whose requests go through the host's Retrofit. It also checks the depend's
 * preference storage and host mapping, and how HttpErrorCodes maps exceptions to numeric codes.
 * Host.redirectTo sends requests to a MockWebServer. Responses are queued in the order the calls
 * are made, and each RecordedRequest is taken to check path, headers, query and body.
 */
package websocket.common.plugin;

import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.common.utility.NetworkClient;
import com.bytedance.frameworks.baselib.network.http.exception.ClientProtocolException;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.exception.NoHttpResponseException;
import com.bytedance.frameworks.baselib.network.http.util.DownloadFileTooLargeException;
import com.bytedance.ttgame.tob.common.host.Host;
import com.bytedance.ttgame.tob.common.plugin.main.RealChannel;
import com.bytedance.ttnet.TTNetInit;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // preInit sets up TTNet (depend giving HttpErrorCodes' codes, hook) and the default
    // client, whose GET and POSTs (and the depend's GET) go through the host's retrofit with the
    // common params; a failed GET throws, a failed POST is null.
    @Test
    public void preInitSetsUpHttpThroughHostRetrofit() throws Exception {
        Host.CoreData host = Host.install(app);
        host.config.appId = "3176";
        // The activity is only built, not set up, and the callback ignores its result; the test
        // checks only what was installed.
        new RealChannel().preInit(Robolectric.buildActivity(Activity.class).get(), (ok, msg) -> Unit.INSTANCE);
        assertTrue(TTNetInit.getTTNetDepend() instanceof TTNetDependImpl);
        assertTrue(TTNetInit.getApiProcessHook() instanceof AppLogApiHook);
        assertFalse(TTNetInit.getTTNetDepend().isCronetPluginInstalled());
        // The depend gives the code from the error table, where a plain ConnectException maps to
        // 8.
        assertEquals(8, TTNetInit.getTTNetDepend().checkHttpRequestException(new ConnectException(), null));
        NetworkClient client = NetworkClient.getDefault();
        try (MockWebServer server = new MockWebServer()) {
            // Four bodies, ok0 to ok3, answer the client's GET, its two POSTs and the depend's GET
            // in that order. The two 500 responses then answer the failing POST and GET.
            for (int i = 0; i < 4; i++) {
                server.enqueue(new MockResponse().setBody("ok" + i));
            }
            server.enqueue(new MockResponse().setResponseCode(500));
            server.enqueue(new MockResponse().setResponseCode(500));
            // Requests keep their path and query but reach the server, as the /game/v1 check
            // shows; the finally block clears the redirect so the setting does not leak into other
            // tests.
            Host.redirectTo(server.url("/").toString());
            String url = "https://api.sdk.example/game/v1?x=1";
            assertEquals("ok0", client.get(url, singletonMap("X-A", "1"), null));
            RecordedRequest get = server.takeRequest();
            assertEquals("/game/v1", get.getRequestUrl().encodedPath());
            assertEquals("1", get.getHeader("X-A"));
            // app_id in the recorded query shows the common params were added on the way through.
            assertEquals("3176", get.getRequestUrl().queryParameter("app_id"));
            assertEquals("ok1", client.post(url, Arrays.asList(new Pair<>("a", "1"), new Pair<>("a", "2")), null, null));
            // With the key a given twice, only the later pair a=2 reaches the body.
            assertEquals("a=2", server.takeRequest().getBody().readUtf8());
            byte[] bytes = "{\"k\":1}".getBytes(StandardCharsets.UTF_8);
            assertEquals("ok2", client.post(url, bytes, singletonMap("X-B", "2"), null));
            RecordedRequest post = server.takeRequest();
            assertEquals("{\"k\":1}", post.getBody().readUtf8());
            // Raw bytes go out with a text/plain content type.
            assertTrue(post.getHeader("Content-Type").startsWith("text/plain"));
            assertEquals("2", post.getHeader("X-B"));
            // The depend's own GET to the domain lookup path also reaches the redirected server.
            assertEquals("ok3", TTNetInit.getTTNetDepend().executeGet(0, "https://dm.news-one.example/get_domains/v4/"));
            assertEquals("/get_domains/v4/", server.takeRequest().getRequestUrl().encodedPath());
            // A POST answered with 500 returns null instead of throwing.
            assertNull(client.post(url, bytes, null, null));
            try {
                // A GET answered with 500 must throw a RuntimeException; fail is reached only if
                // it does not.
                client.get(url, null, null);
                fail();
            } catch (RuntimeException expected) {
            }
        } finally {
            Host.redirectTo(null);
        }
    }

    // TTNet's depend: the gsdk preferences keep the supported types only, the API host maps to
    // "ib", a null event payload is sent as {}, and only IPv4 send hosts bypass BOE.
    @Test
    public void ttnetDependAndCronetAdapter() throws Exception {
        Host.CoreData host = Host.install(app);
        TTNetDependImpl depend = new TTNetDependImpl();
        Map<String, Object> values = new HashMap<>();
        values.put("s", "v");
        values.put("i", 3);
        values.put("l", 4L);
        values.put("o", new Object());
        // Values go into the gsdk shared preferences. The String, Integer and Long are kept, and
        // the plain Object is skipped, as the contains check on o shows.
        depend.saveMapToProvider(app, values);
        assertEquals("v", depend.getProviderString(app, "s", "d"));
        assertEquals(3, depend.getProviderInt(app, "i", 0));
        assertEquals(4L, app.getSharedPreferences("gsdk", 0).getLong("l", 0));
        assertFalse(app.getSharedPreferences("gsdk", 0).contains("o"));
        assertEquals("d", depend.getProviderString(app, "x", "d"));
        // The reverse map is keyed by the full API host, prefix plus suffix, and maps it to ib.
        assertEquals("ib", depend.getHostReverseMap().get(depend.getApiIHostPrefix() + depend.getHostSuffix()));
        // The event is recorded in host.sentLogs as a category and payload pair, with the null
        // payload sent as an empty JSON object.
        depend.mobOnEvent(app, "cat", "label", null);
        assertEquals("cat {}", host.sentLogs.get(0).first + " " + host.sentLogs.get(0).second);

        AppLog.setInitConfig(new InitConfig(1, "https://10.1.2.3/log", "https://log.example/log"));
        assertEquals("{\"bypass_boe_host_list\":[\"10.1.2.3\"]}", CronetDependAdapterImpl.INSTANCE.getBypassBOEJSON());
    }

    // The specific exception types are checked before their supertypes, then the message refines.
    @Test
    public void httpErrorCodesFollowTheCheckOrder() {
        ConnectException refused = new ConnectException("connect");
        refused.initCause(new ConnectException(
                "failed to connect to host/10.0.0.2 (port 443) after 10ms: connect failed: ECONNREFUSED (Connection refused)"));
        // Each entry matches one code in the expected string in order: null and an unrecognised
        // exception give 1, and the HTTP response exception gives its status 404. The three
        // timeouts split by message into 2 for connect and 3 for read, with 3 also when there is
        // no message. BindException (7) and ConnectException (8) are matched before plain
        // SocketException (5). The ENOSPC text gives 33 for FileNotFoundException but 32 for
        // IOException, and a bare IOException gives 4.
        Throwable[] errors = {null, new IllegalStateException(), new HttpResponseException(404, "nf"),
                new DownloadFileTooLargeException(), new SocketTimeoutException("connect timed out"),
                new SocketTimeoutException("Read timed out"), new SocketTimeoutException(), new BindException(),
                new ConnectException(), refused, new NoRouteToHostException(), new PortUnreachableException(),
                new SocketException("Connection reset by peer"), new SocketException(), new UnknownHostException(),
                new NoHttpResponseException(), new ClientProtocolException("p"),
                new IOException("write failed: EIO (I/O error)"), new FileNotFoundException("open failed: ENOSPC x"),
                new IOException("write failed: ENOSPC (No space left on device)"), new IOException("x EROFS y"),
                new IOException()};
        StringBuilder codes = new StringBuilder();
        // A one-slot array into which the checker writes an address parsed from an exception
        // message; after the loop it holds the refused connection's address.
        String[] ip = new String[1];
        for (Throwable e : errors) {
            codes.append(HttpErrorCodes.checkHttpRequestException(e, ip)).append(' ');
        }
        assertEquals("1 1 404 20 2 3 3 7 8 13 9 10 6 5 11 18 19 37 33 32 35 4 ", codes.toString());
        assertEquals("10.0.0.2", ip[0]);
        assertEquals(2, HttpErrorCodes.checkHttpRequestException(
                new ConnectTimeoutException("Connect to host/10.0.0.1:443 timed out"), ip));
        assertEquals("10.0.0.1", ip[0]);
    }
}
