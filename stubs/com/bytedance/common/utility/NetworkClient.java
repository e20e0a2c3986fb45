/*
 * Stand-in for the utility library's pluggable HTTP client: the process-wide default that the
 * host's libraries send through.
 */
package com.bytedance.common.utility;

import android.util.Pair;

import java.util.List;
import java.util.Map;

public abstract class NetworkClient {
    private static volatile NetworkClient sDefault;

    /** Per-request options; none are used. */
    public static class ReqContext {
    }

    public static void setDefault(NetworkClient client) {
        sDefault = client;
    }

    public static NetworkClient getDefault() {
        return sDefault;
    }

    public abstract String get(String url, Map<String, String> headers, ReqContext context);

    public abstract String post(String url, List<Pair<String, String>> params, Map<String, String> headers, ReqContext context);

    public abstract String post(String url, byte[] body, Map<String, String> headers, ReqContext context);
}
