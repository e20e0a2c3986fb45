/*
 * Stand-in for the host game SDK's plug-in API of the AB test / settings service.
 */
package com.bytedance.ttgame.tob.common.plugin.api.abtest;

public interface IABTestService {
    void updateSettings();

    void registerListener(ABSettingUpdateListener listener);
}
