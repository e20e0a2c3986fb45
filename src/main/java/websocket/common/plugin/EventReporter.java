/*
 * Sends an analytics event with its JSON parameters through AppLogNewUtils.onEventV3, unless a
 * PatchProxy result replaces the call. Any Throwable from the send is printed and swallowed, so a
 * reporting failure never propagates to the caller.
 */
package websocket.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONObject;

public class EventReporter {

    public static ChangeQuickRedirect changeQuickRedirect;

    public static void reportEvent(String event, JSONObject params) {
        if (PatchProxy.proxy(new Object[]{event, params}, null, changeQuickRedirect, true, "01e4f3df2991761146759c08d0adb2e2") != null) {
            return;
        }
        try {
            AppLogNewUtils.onEventV3(event, params);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
