/*
 * Stand-in for the host game SDK's assertion monitor: logs a state that should not be reached.
 */
package com.bytedance.ttgame.tob.common.host.base.api.monitor;

import android.util.Log;

public class JALDALIXMonitor {
    public static void ensureNotReachHere(String tag, String msg, Throwable t) {
        Log.e(tag, "ensureNotReachHere: " + msg, t);
    }
}
