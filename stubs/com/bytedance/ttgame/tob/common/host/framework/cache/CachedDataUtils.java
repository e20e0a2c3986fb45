/*
 * Stand-in for the host game SDK's small persistent cache: the "host_cached_data" preferences of
 * the host's app context.
 */
package com.bytedance.ttgame.tob.common.host.framework.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

public class CachedDataUtils {
    private static SharedPreferences prefs() {
        return ServiceManager.getService(ICoreDataService.class).getAppContext()
                .getSharedPreferences("host_cached_data", Context.MODE_PRIVATE);
    }

    /** Null when absent. */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    /** A null value removes the key. */
    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
