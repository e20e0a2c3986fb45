/*
 * Static registry that links a numeric tag, read from a URL's local_request_tag query parameter,
 * to one pending string value. putPendingValue stores the value under the parsed tag.
 * takePendingValue and takePendingValueById remove and return it, so each stored value comes back
 * at most once. A missing entry or a bad tag returns "" rather than null. Values sit in a
 * ConcurrentHashMap, and nextRequestId serialises its counter on the class lock.
 */
package websocket.common.plugin;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.concurrent.ConcurrentHashMap;

public class RequestTagStore {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Boxed counter, read and replaced only inside the synchronized block of nextRequestId.
     */
    private static Long requestIdCounter = 1L;

    private RequestTagStore() {
    }

    // Unique id built from the current time plus a rising counter.
    private static long nextRequestId() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "e59fc9f086bc4951b9debd8401892628");
        if (result != null) {
            return ((Long) result.result).longValue();
        }
        synchronized (RequestTagStore.class) {
            long currentTimeMillis = System.currentTimeMillis();
            Long counter = requestIdCounter;
            requestIdCounter = Long.valueOf(counter.longValue() + 1);
            // Example: with the counter at 5 and the time at 1000 ms, this returns 1005 and leaves
            // the counter at 6.
            return counter.longValue() + currentTimeMillis;
        }
    }

    /**
     * Name of the query parameter; its value must parse as a long to be used as a key.
     */
    private static String TAG_PARAM = "local_request_tag";

    private static ConcurrentHashMap<Long, String> pendingValues = new ConcurrentHashMap<>();

    public static void putPendingValue(String url, String value) {
        if (PatchProxy.proxy(new Object[]{url, value}, null, changeQuickRedirect, true, "f5d08a832cb34048e1983706923d2411") != null) {
            return;
        }
        // An empty url or value stores nothing.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(value)) {
            return;
        }

        Uri uri = Uri.parse(url);
        String tagStr = uri.getQueryParameter(TAG_PARAM);
        if (!TextUtils.isEmpty(tagStr)) {
            try {
                // A tag that is not a number makes Long.valueOf throw, which is ignored, so
                // nothing is stored. A repeated tag replaces the earlier value.
                pendingValues.put(Long.valueOf(tagStr), value);
            } catch (Exception ignored) {
            }
        }
    }

    public static String takePendingValue(String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, "6b9b983cb0313e7a4aa5d1c543810ff1");
        if (result != null) {
            return (String) result.result;
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        try {
            Uri uri = Uri.parse(url);
            String tagStr = uri.getQueryParameter(TAG_PARAM);
            if (!TextUtils.isEmpty(tagStr)) {
                // remove both reads and deletes, so a second lookup with the same tag returns "".
                String value = (String) ZeusTransformUtils.preCheckCast(pendingValues.remove(Long.valueOf(tagStr)), String.class, "jaldalix.plugin.common.androidx");
                return value != null ? value : "";
            }
        } catch (Exception ignored) {

        }
        // Reached when there is no tag, the tag is not numeric, or parsing the URL fails.
        return "";
    }

    public static String takePendingValueById(long requestId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{Long.valueOf(requestId)}, null, changeQuickRedirect, true, "9ad709518c24ac07d528d5a77c6448c3");
        if (result != null) {
            return (String) result.result;
        }
        // Uses the same map as the URL lookup, so id 42 matches a value stored for a URL carrying
        // local_request_tag=42.
        String value = (String) ZeusTransformUtils.preCheckCast(pendingValues.remove(Long.valueOf(requestId)), String.class, "jaldalix.plugin.common.androidx");
        return value != null ? value : "";
    }
}
