/*
 * Stand-in for the analytics SDK (AppLog): holds the device identity the host sets, adds it to
 * URLs and param maps, and keeps the AB version and header info it is given.
 */
package com.bytedance.applog;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppLog {
    private static volatile String did = "", iid = "", aid = "", ssid = "", udid = "", openUdid = "", userId = "";
    private static volatile InitConfig initConfig;
    private static volatile String externalAbVersion;
    private static volatile HashMap<String, Object> headerInfo;

    public static String getDid() { return did; }
    public static String getIid() { return iid; }
    public static String getAid() { return aid; }
    public static String getSsid() { return ssid; }
    public static String getUdid() { return udid; }
    public static String getOpenUdid() { return openUdid; }
    public static String getUserID() { return userId; }
    public static void setDid(String value) { did = value; }
    public static void setIid(String value) { iid = value; }
    public static void setAid(String value) { aid = value; }

    public static InitConfig getInitConfig() {
        return initConfig;
    }

    public static void setInitConfig(InitConfig config) {
        initConfig = config;
    }

    /** Appends aid, device_id and iid (those that are set) to the URL's query. */
    public static String addNetCommonParams(Context context, String url, boolean isApi, Level level) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : identity().entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /** Puts aid, device_id and iid (those that are set) into params. */
    public static void putCommonParams(Context context, Map<String, String> params, boolean needEncrypt, Level level) {
        params.putAll(identity());
    }

    private static Map<String, String> identity() {
        Map<String, String> map = new LinkedHashMap<>();
        String[][] pairs = {{"aid", aid}, {"device_id", did}, {"iid", iid}};
        for (String[] pair : pairs) {
            if (!TextUtils.isEmpty(pair[1])) {
                map.put(pair[0], pair[1]);
            }
        }
        return map;
    }

    public static void setExternalAbVersion(String version) {
        externalAbVersion = version;
    }

    public static String getExternalAbVersion() {
        return externalAbVersion;
    }

    public static void setHeaderInfo(HashMap<String, Object> info) {
        headerInfo = info;
    }

    public static HashMap<String, Object> getHeaderInfo() {
        return headerInfo;
    }
}
