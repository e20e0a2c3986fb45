/*
 * Stand-in for the host game SDK's retrofit factory: init gives the app's package and version,
 * which its retrofit instances send as the User-Agent.
 */
package com.bytedance.ttgame.tob.common.host.framework.network.ttnet;

public class TTRetrofitFactory {
    private static volatile String userAgent;

    public static void init(String packageName, String versionCode) {
        userAgent = packageName + "/" + versionCode;
    }

    /** Null before init. */
    static String getUserAgent() {
        return userAgent;
    }
}
