/*
 * Keeps AB and SDK settings fresh by asking Luffy for a remote-config update on three paths: once
 * in onInit, from each alarm-started UpdateSettingsService run, and on a foreground entry that
 * comes more than an hour after the last update. Every update first installs this service's
 * AbSettingsRequest in the shared SettingsRequest holder, then calls Luffy.update and stamps
 * lastUpdateTime. registerListener keeps a single ABSettingUpdateListener that is told about the
 * next "game_tob_sdk" update and then dropped. onInit has to run first, because it registers the
 * foreground observer and starts the alarm.
 */
package com.bytedance.ttgame.tob.common.plugin.base.impl.abtest;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.ttgame.library.luffy.Luffy;
import com.bytedance.ttgame.library.luffy.core.RemoteConfigListener;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsLifecycleService;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsRequest;
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.AppLifecycleManager;
import com.bytedance.ttgame.tob.common.plugin.api.abtest.ABSettingUpdateListener;
import com.bytedance.ttgame.tob.common.plugin.api.abtest.IABTestService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class ABTestService extends AbsLifecycleService implements IABTestService {
    private static final String TAG = "ABTestService";
    /**
     * Holds at most one listener; a later registerListener call replaces the earlier one, and it
     * is cleared after it has been notified once.
     */
    private ABSettingUpdateListener mABSettingUpdateListener;
    /**
     * Stays non-null once startObserve has run, so a second call does not schedule a second alarm.
     */
    private PendingIntent mPendingIntent;
    private boolean isFirstUpdate = true;
    private AbSettingsRequest settingsRequest = new AbSettingsRequest();
    private RemoteConfigListener mSettingsUpdateListener = new RemoteConfigListener() {
        @Override
        public void onUpdate() {
            if (mABSettingUpdateListener != null) {
                mABSettingUpdateListener.onSettingUpdate();
                // Cleared so that later updates do not notify the same caller again; a new
                // registration is needed for each notification.
                mABSettingUpdateListener = null;
            }
        }
    };
    /**
     * Wall-clock milliseconds of the last update that got past the device-id check; it stays 0
     * until then, so any later foreground check finds it stale.
     */
    private long lastUpdateTime;


    public void onInit(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.common.androidx");
        AppLifecycleManager.getInstance().registerLifecycleListener(new ForegroundUpdateObserver());
        startObserve();
        // The alarm is scheduled before the first update; the alarm itself fires right away, so
        // UpdateSettingsService may request settings again shortly after this call.
        updateSettings();
    }

    private void startObserve() {
        if (mPendingIntent == null) {
            // 10 * 60 is in seconds; AlarmScheduler multiplies it to 600000 ms, a 10 minute
            // interval. The application context from ICoreDataService is used, not the context
            // given to onInit.
            mPendingIntent = AlarmScheduler.scheduleRepeating((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getAppContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx"), 10 * 60, UpdateSettingsService.class, UpdateSettingsService.ACTION_POLLING);
        }
    }

    /**
     * ab实验或者sdkSettings更新
     */
    public void updateSettings() {
        //首先根据要未初始化而不请求settings
        if (TextUtils.isEmpty(AppLog.getDid())) {
            ALogger.d(TAG, "perpare update Settings, but did is empty, ignore.");
            // Returning here leaves lastUpdateTime unchanged, so the next foreground check still
            // sees the data as stale.
            return;
        }
        SettingsRequest.getInstance().setRequest(settingsRequest);
        Luffy.Companion.getInstance().update();
        // The stamp is taken right after update() returns, whatever the result, so foreground
        // events in the next hour will not ask again.
        lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void registerListener(ABSettingUpdateListener abSettingUpdateListener) {
        mABSettingUpdateListener = (ABSettingUpdateListener) ZeusTransformUtils.wrapperContextForParams((Object) abSettingUpdateListener, ABSettingUpdateListener.class, "jaldalix.plugin.common.androidx");
        // Listens on "game_tob_sdk", the same settings name that AbSettingsRequest asks the server
        // for.
        Luffy.Companion.getInstance().addRemoteUpdateListener("game_tob_sdk", mSettingsUpdateListener, false);
    }

    private class ForegroundUpdateObserver extends AppLifecycleManager.LifecycleAdapter {
        /**
         * 60 * 60 * 1000 = 3,600,000 ms, one hour.
         */
        final long UPDATE_INTERVAL_MS = 60 * 60 * 1000;

        @Override
        public void enterForeground() {
            // The first foreground event is skipped because onInit has just updated. Only later
            // events compare against lastUpdateTime.
            if (isFirstUpdate) {
                //do nothing
            } else if (System.currentTimeMillis() - lastUpdateTime > UPDATE_INTERVAL_MS) {
                updateSettings();
            }
            // Cleared after the check, so only the very first foreground event is ignored.
            isFirstUpdate = false;
        }
    }
}
