/*
 * Stand-in for the host game SDK's monitor service.
 */
package com.bytedance.ttgame.tob.common.host.base.api.monitor;

import org.json.JSONObject;

public interface IMonitorService {
    void monitorCommonLog(String type, JSONObject log);
}
