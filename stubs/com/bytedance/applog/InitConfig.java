/*
 * Stand-in for the analytics SDK's (AppLog) start configuration: app version code and the report
 * URLs.
 */
package com.bytedance.applog;

public class InitConfig {
    private final int versionCode;
    private final UriConfig uriConfig;

    public InitConfig(int versionCode, String... sendUris) {
        this.versionCode = versionCode;
        this.uriConfig = new UriConfig(sendUris);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public UriConfig getUriConfig() {
        return uriConfig;
    }

    public static class UriConfig {
        private final String[] sendUris;

        UriConfig(String[] sendUris) {
            this.sendUris = sendUris;
        }

        public String[] getSendUris() {
            return sendUris;
        }
    }
}
