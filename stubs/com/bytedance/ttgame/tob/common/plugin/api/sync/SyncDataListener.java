/*
 * Stand-in for the host game SDK's plug-in API: receives sync messages of one type.
 */
package com.bytedance.ttgame.tob.common.plugin.api.sync;

import org.json.JSONObject;

public interface SyncDataListener {
    void onReceiveMsg(JSONObject msg);
}
