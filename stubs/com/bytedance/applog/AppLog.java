/*
 * Stand-in for the analytics SDK (AppLog): holds the device identity the host sets, adds it to
 * URLs and param maps, and keeps the AB version, header info and events it is given.
 */
package com.bytedance.applog;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class AppLog {
    private static volatile String did = "", iid = "", aid = "", ssid = "", udid = "", openUdid = "", userId = "";
    private static volatile InitConfig initConfig;
    private static volatile String externalAbVersion;
    private static volatile HashMap<String, Object> headerInfo;
    private static final List<Pair<String, JSONObject>> events = new CopyOnWriteArrayList<>();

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
    public static void setSsid(String value) { ssid = value; }
    public static void setUdid(String value) { udid = value; }
    public static void setOpenUdid(String value) { openUdid = value; }
    public static void setUserID(String value) { userId = value; }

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

    public static void onEventV3(String event, JSONObject params) {
        events.add(new Pair<>(event, params));
    }

    /** Events reported so far, oldest first. */
    public static List<Pair<String, JSONObject>> getEvents() {
        return events;
    }
}
