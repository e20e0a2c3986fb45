/*
 * Stand-in for the host game SDK's plug-in context types: the net utilities a plug-in offers.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import java.util.Map;

import org.json.JSONObject;

public interface IPluginContext {
    interface NetUtils {
        void addCommonParamsHandler(ICommonParamsHandler handler);

        String addCommonParams(String url, boolean isApi, Map<String, String> params);

        String getCustomParams();

        interface ICommonParamsHandler {
            void handleCommonParams(String url, Map<String, String> params);

            void handleCustomParams(JSONObject custom);
        }
    }
}
