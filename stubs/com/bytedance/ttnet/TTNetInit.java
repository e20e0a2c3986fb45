/*
 * Stand-in for TTNet's set-up entry: keeps the app dependency and the API hook, which the host's
 * retrofit stand-in applies to every request. The monitor hook is not used here.
 */
package com.bytedance.ttnet;

import android.app.Application;
import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;

public class TTNetInit {
    private static volatile ITTNetDepend depend;
    private static volatile NetworkParams.ApiProcessHook<?> apiProcessHook;

    public static ITTNetDepend getTTNetDepend() {
        return depend;
    }

    public static void setTTNetDepend(ITTNetDepend ttNetDepend) {
        depend = ttNetDepend;
    }

    public static void tryInitTTNet(Context context, Application application, NetworkParams.ApiProcessHook<?> apiHook,
                                    NetworkParams.MonitorProcessHook<?> monitorHook, Object commandListener,
                                    boolean isMainProcess, boolean... flags) {
        apiProcessHook = apiHook;
        if (apiHook != null) {
            apiHook.onTryInit();
        }
    }

    public static NetworkParams.ApiProcessHook<?> getApiProcessHook() {
        return apiProcessHook;
    }
}
