/*
 * Stand-in for the host game SDK's debug helpers.
 */
package com.bytedance.ttgame.tob.common.host.base.api.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;

public class DebugUtils {
    /** Stored in the host's cache; true switches the host to its test (BOE) environment. */
    public static final String KEY_BOE_OPEN = "boe_open";

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isBoeOpen(Context context) {
        return CachedDataUtils.getBoolean(KEY_BOE_OPEN, false);
    }
}
