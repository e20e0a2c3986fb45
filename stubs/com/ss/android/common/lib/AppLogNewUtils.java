/*
 * Stand-in for the analytics SDK's event entry (AppLogNewUtils): events are recorded in AppLog.
 */
package com.ss.android.common.lib;

import com.bytedance.applog.AppLog;

import org.json.JSONObject;

public class AppLogNewUtils {
    public static void onEventV3(String event, JSONObject params) {
        AppLog.onEventV3(event, params);
    }
}
