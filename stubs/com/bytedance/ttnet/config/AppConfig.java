/*
 * Stand-in for TTNet's per-process config: forcing Cronet is not used here.
 */
package com.bytedance.ttnet.config;

import android.content.Context;

public class AppConfig {
    private static AppConfig instance;

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public void setForceUseCronet(boolean force) {
    }
}
