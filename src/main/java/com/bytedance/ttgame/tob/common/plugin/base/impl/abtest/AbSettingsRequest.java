/*
 * Does the blocking settings fetch that Luffy runs through IRequest. It builds a SettingsApi on
 * the Retrofit instance for SETTINGS_URL and sends the hashed device id, the app id and the host
 * and plugin version codes. A successful response becomes RequestData carrying the settings, and
 * its AB experiment versions are pushed to AppLog as one comma-separated string. A thrown call or
 * a non-success response gives a failed RequestData with an empty message and null settings.
 */
package com.bytedance.ttgame.tob.common.plugin.base.impl.abtest;

import com.bytedance.applog.AppLog;
import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.library.luffy.adapter.IRequest;
import com.bytedance.ttgame.library.luffy.adapter.RequestData;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService;
import com.bytedance.ttgame.tob.common.host.framework.util.HashUtil;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import websocket.common.plugin.SettingsApi;
import websocket.common.plugin.SettingsResponse;

import java.util.Map;

public class AbSettingsRequest implements IRequest {
    /**
     * Base URL handed to IRetrofitService.getRetrofit; SettingsApi paths are resolved against it.
     */
    public static final String SETTINGS_URL = "https://settings.example/";
    private static final String TAG = "SettingsRequest";

    /**
     * Runs the HTTP call with execute(), so it blocks the calling thread until the response
     * arrives or the call fails.
     */
    @Override
    public RequestData request() {
        SettingsApi settingsApi = (SettingsApi) ZeusTransformUtils.preCheckCast(((IRetrofitService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(IRetrofitService.class), IRetrofitService.class, "jaldalix.plugin.common.androidx")).getRetrofit(SETTINGS_URL).create(SettingsApi.class), SettingsApi.class, "jaldalix.plugin.common.androidx");
        // The device-id string is reduced by HashUtil to a long for the numeric id parameter.
        long longDeviceId = HashUtil.longHashCode(AppLog.getDid());
        // Version codes are read from the second element of the pairs ICoreDataService returns and
        // widened from Integer to long.
        long hostVersion = ((Integer) ZeusTransformUtils.preCheckCast(((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getHostVersion().second, Integer.class, "jaldalix.plugin.common.androidx")).intValue();
        long pluginVersion = ((Integer) ZeusTransformUtils.preCheckCast(((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getPluginVersion().second, Integer.class, "jaldalix.plugin.common.androidx")).intValue();
        Call<SettingsResponse> call = settingsApi.getSettings(true, "game_tob_sdk", longDeviceId, "3176", ((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getConfig().appId, hostVersion, pluginVersion);
        SettingsResponse response = null;
        try {
            // Any exception from execute or from the body cast is caught below and leaves response
            // null, which ends in the failed RequestData.
            response = (SettingsResponse) ZeusTransformUtils.preCheckCast(call.execute().body(), SettingsResponse.class, "jaldalix.plugin.common.androidx");
            ALogger.i(TAG, "perfrom request abtest settings success.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response != null && response.isSuccess()) {
            // response.data is only read after isSuccess, and its settings map goes to Luffy
            // unchanged.
            RequestData data = new RequestData(response.isSuccess(), response.message, response.data.settings);
            String abVersion = buildAbVersionString(response.data.abVersions);
            // A null string keeps the previous AB version, while an empty abVersions map gives ""
            // and AppLog is set to that.
            if (abVersion != null) {
                AppLog.setExternalAbVersion(abVersion);
            }
            return data;
        }
        // Network errors and server-side failures both end here and look the same to the caller.
        return new RequestData(false, "", null);
    }

    /**
     * Keys are ignored and each value is truncated to an int. For example, {a=12.0, b=7.9} gives
     * "12,7", in map iteration order. A value that is not a Double, or no map, gives null, and the
     * AB version AppLog had stays.
     */
    private String buildAbVersionString(Map<String, Object> data) {
        data = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(data, Map.class, "jaldalix.plugin.common.androidx");
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // If one value fails the Double cast, the exception skips the rest of the loop and the
            // whole result becomes null, not only that entry.
            for (Object object : data.entrySet()) {
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) ZeusTransformUtils.preCheckCast(object, Map.Entry.class, "jaldalix.plugin.common.androidx");
                Object value = entry.getValue();
                stringBuilder.append(((Double) ZeusTransformUtils.preCheckCast(value, Double.class, "jaldalix.plugin.common.androidx")).intValue())
                        .append(",");
            }
            // delete last ","
            if (stringBuilder.length() > 0) {
                // Removes the trailing comma, so "12,7," becomes "12,7"; an empty map leaves the
                // builder empty and gives "".
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return stringBuilder.toString();
    }

}
