/*
 * Stand-in for the host game SDK's plug-in API: told once the settings were updated.
 */
package com.bytedance.ttgame.tob.common.plugin.api.abtest;

public interface ABSettingUpdateListener {
    void onSettingUpdate();
}
