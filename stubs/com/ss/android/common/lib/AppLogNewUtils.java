/*
 * Stand-in for the analytics SDK's event entry (AppLogNewUtils): events are not kept.
 */
package com.ss.android.common.lib;

import org.json.JSONObject;

public class AppLogNewUtils {
    public static void onEventV3(String event, JSONObject params) {
    }
}
