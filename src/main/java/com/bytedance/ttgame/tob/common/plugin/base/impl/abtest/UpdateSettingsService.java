/*
 * Started by the alarm, this service asks the registered IABTestService to update settings. When
 * the intent carries a positive repeat interval, it schedules the same intent again that far
 * ahead, which turns one-shot exact alarms into a repeating cycle.
 */
package com.bytedance.ttgame.tob.common.plugin.base.impl.abtest;

import android.content.Intent;

import com.bytedance.ttgame.tob.common.plugin.api.abtest.IABTestService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.volcengine.zeus.service.PluginIntentService;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class UpdateSettingsService extends PluginIntentService {

    public static final String ACTION_POLLING = "polling_action";
    /**
     * Interval in milliseconds; if it is missing, -1 is read and no repeat is scheduled.
     */
    public static final String EXTRA_REPEAT_INTERVAL = "repeat_internal";

    public UpdateSettingsService() {
        super("update_settings");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        IABTestService abTestService = (IABTestService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(IABTestService.class), IABTestService.class, "jaldalix.plugin.common.androidx");
        if (abTestService != null) {
            // Without a registered service no update happens, but rescheduling below still runs.
            abTestService.updateSettings();
        }
        if (intent != null) {
            long repeatInterval = intent.getLongExtra(EXTRA_REPEAT_INTERVAL, -1);
            if (repeatInterval > 0) {
                // Reusing the same intent carries the interval forward, e.g. 600000 queues the
                // next run 10 minutes later.
                AlarmScheduler.scheduleExact(this, repeatInterval, intent);
            }
        }
    }
}
