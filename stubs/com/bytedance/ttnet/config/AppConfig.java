/*
 * Stand-in for TTNet's per-process config: records whether Cronet is forced.
 */
package com.bytedance.ttnet.config;

import android.content.Context;

public class AppConfig {
    private static AppConfig instance;
    private volatile boolean forceUseCronet;

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public void setForceUseCronet(boolean force) {
        forceUseCronet = force;
    }
}
