/*
 * Stand-in for TTNet's app dependency: hosts, logging hooks and a preferences store the network
 * library asks the app for.
 */
package com.bytedance.ttnet;

import android.content.Context;
import android.location.Address;

import java.util.Map;

import org.json.JSONObject;

public interface ITTNetDepend {
    Address getLocationAdress(Context context);

    void monitorLogSend(String action, JSONObject json);

    Context getContext();

    boolean isCronetPluginInstalled();

    void onColdStartFinish();

    void mobOnEvent(Context context, String category, String label, JSONObject json);

    void onAppConfigUpdated(Context context, JSONObject config);

    void onNetConfigUpdate(JSONObject config, boolean isHttps);

    String getHostSuffix();

    String getCdnHostSuffix();

    String getApiIHostPrefix();

    String getShareCookieMainDomain();

    Map<String, String> getHostReverseMap();

    boolean isPrivateApiAccessEnabled();

    String executeGet(int maxLength, String url);

    String[] getConfigServers();

    int checkHttpRequestException(Throwable t, String[] ipHolder);

    String getProviderString(Context context, String key, String defaultValue);

    int getProviderInt(Context context, String key, int defaultValue);

    void saveMapToProvider(Context context, Map<String, ?> map);
}
