package websocket.common.plugin;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.ttnet.http.HttpRequestInfo;

/**
 * The network library's monitor hook; the hook type declares no callbacks, so it carries nothing.
 */
public class NetworkMonitorHook implements NetworkParams.MonitorProcessHook<HttpRequestInfo> {
    public NetworkMonitorHook(Context context) {
    }
}
