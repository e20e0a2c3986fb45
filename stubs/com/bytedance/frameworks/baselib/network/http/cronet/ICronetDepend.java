/*
 * Stand-in for the network library's Cronet dependency: what the Cronet engine asks the app for.
 */
package com.bytedance.frameworks.baselib.network.http.cronet;

public interface ICronetDepend {
    void sendAppMonitorEvent(String monitor, String logType);

    boolean loggerDebug();

    String getIId();

    String getDeviceId();

    String getUserId();

    String getAppId();

    String getAppName();

    String getChannel();

    String getVersionCode();

    String getVersionName();

    String getUpdateVersionCode();

    String getManifestVersionCode();

    String getOpenUdid();

    String getSdkVersion();

    String getSdkAppId();

    String getBypassBOEJSON();
}
