/*
 * Static helpers that schedule and cancel alarms that start a service through a PendingIntent made
 * with request code 0 and FLAG_UPDATE_CURRENT. The same service class and action always give the
 * same PendingIntent, and a new schedule replaces its extras. On API 19 and up, repeating is
 * emulated: scheduleRepeating sets one exact alarm for now and stores the interval in the intent,
 * and the started service calls scheduleExact with it to queue the next run. Below API 19,
 * setRepeating lets the system repeat and no interval extra is added.
 */
package com.bytedance.ttgame.tob.common.plugin.base.impl.abtest;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class AlarmScheduler {

    /**
     * duration is in seconds and is multiplied by 1000 as an int, e.g. 600 becomes 600000 ms, so
     * it must stay below 2,147,484 to fit.
     */
    public static PendingIntent scheduleRepeating(Context context, int duration, Class<?> serviceClass, String action) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.common.androidx");
        AlarmManager alarmMgr = (AlarmManager) ZeusTransformUtils.preCheckCast(context.getSystemService(Context.ALARM_SERVICE), AlarmManager.class, "jaldalix.plugin.common.androidx");
        PendingIntent pendingIntent = getServicePendingIntent(context, createAlarmIntent(context, serviceClass, action, duration * 1000));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The trigger is the current elapsed time, so the first run is immediate;
            // ELAPSED_REALTIME alarms do not wake the device.
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), pendingIntent);
        } else {
            // Before API 19 the system repeats on its own every duration * 1000 ms, so the service
            // needs no interval extra.
            alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), duration * 1000, pendingIntent);
        }
        // Returned so the caller can keep it; ABTestService checks it to avoid scheduling twice.
        return pendingIntent;
    }

    /**
     * duration is a delay in milliseconds from now, and these WAKEUP alarms do wake the device.
     * Below API 19 nothing is scheduled, because setRepeating already covers repetition there.
     */
    public static void scheduleExact(Context context, long duration, Intent intent) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.common.androidx");
        AlarmManager alarmMgr = (AlarmManager) ZeusTransformUtils.preCheckCast(context.getSystemService(Context.ALARM_SERVICE), AlarmManager.class, "jaldalix.plugin.common.androidx");
        PendingIntent pendingIntent = getServicePendingIntent(context, intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + duration, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + duration, pendingIntent);
        }
    }

    public static void cancelRepeating(Context context, int duration, Class<?> serviceClass, String action) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.common.androidx");
        AlarmManager alarmMgr = (AlarmManager) ZeusTransformUtils.preCheckCast(context.getSystemService(Context.ALARM_SERVICE), AlarmManager.class, "jaldalix.plugin.common.androidx");
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(action);
        // Uses the same class, action, request code and flag as scheduleRepeating; PendingIntent
        // matching ignores extras, so this finds and cancels that alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pendingIntent);
    }

    private static Intent createAlarmIntent(Context context, Class serviceClass, String action, long duration) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.common.androidx");
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(action);
        // The interval extra is only added on API 19 and up, where the service has to re-arm
        // itself; below that the service reads -1 and does not reschedule.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.putExtra(UpdateSettingsService.EXTRA_REPEAT_INTERVAL, duration);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(UpdateSettingsService.EXTRA_REPEAT_INTERVAL, duration);
        }
        return intent;
    }

    private static PendingIntent getServicePendingIntent(Context context, Intent intent) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.common.androidx");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and overwrites
        // its extras with this intent's.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
