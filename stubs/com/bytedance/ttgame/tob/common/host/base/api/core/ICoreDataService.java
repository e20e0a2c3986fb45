/*
 * Stand-in for the host game SDK's core data service: the host's values the plug-in reads. The
 * host implements and registers it (see Host.CoreData).
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.content.Context;
import android.util.Pair;

import java.util.Map;

import org.json.JSONObject;

public interface ICoreDataService {
    Context getAppContext();

    Config getConfig();

    /** Host SDK version: name and code. */
    Pair<String, Integer> getHostVersion();

    Pair<String, Integer> getPluginVersion();

    String getPackageChannel();

    String getTicketId();

    String getUserId();

    /** Versions of the optional components, by name; never null. */
    Map<String, Pair<String, Integer>> getAllOptionalVersion();

    boolean isDebugMode();

    void sendLog(String event, JSONObject params);

    /** The game's configuration. */
    class Config {
        public String appId = "";
    }
}
