/*
 * Stand-in for the push library's ToolUtils: tells a MIUI system by its version property.
 */
package com.ss.android.common.util;

import android.os.SystemProperties;
import android.text.TextUtils;

public class ToolUtils {
    public static boolean isMiui() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.name"));
    }
}
