/*
 * Stand-in for the network library's hook types: the API hook adds common params to request URLs
 * and hears how each API call ended; the monitor hook is registered for request monitoring.
 */
package com.bytedance.frameworks.baselib.network.http;

import java.util.Map;

public class NetworkParams {
    public interface ApiProcessHook<T> {
        void handleApiError(String url, Throwable throwable, long duration, BaseHttpRequestInfo info);

        void handleApiOk(String url, long duration, BaseHttpRequestInfo info);

        String addRequestVertifyParams(String url, boolean isPost, Object... params);

        String addCommonParams(String url, boolean isApi);

        void putCommonParams(Map<String, String> params, boolean needEncrypt);

        void onTryInit();
    }

    public interface MonitorProcessHook<T> {
    }
}
