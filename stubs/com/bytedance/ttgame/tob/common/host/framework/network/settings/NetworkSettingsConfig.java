/*
 * Stand-in for the host game SDK's network settings: the base URL of the SDK's own API.
 */
package com.bytedance.ttgame.tob.common.host.framework.network.settings;

public class NetworkSettingsConfig {
    private static final NetworkSettingsConfig INSTANCE = new NetworkSettingsConfig();
    public volatile String bsdkDomain = "https://api.sdk.example/";

    public static NetworkSettingsConfig getInstance() {
        return INSTANCE;
    }
}
