/*
 * Tests the AB-test settings service against a local API server with Robolectric's clock and alarm
 * manager. One test covers init: it updates the settings once, sets the joined AB version, and
 * arms an alarm that starts UpdateSettingsService, which updates again and re-arms. The other
 * covers when updates are skipped: with no did, on the first foreground, within an hour of the
 * last refresh, and for an intent without an interval. setUp registers the service with
 * ServiceManager and serves settings; tearDown runs one more update and waits for it before
 * closing the server.
 */
package com.bytedance.ttgame.tob.common.plugin.base.impl.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.bytedance.applog.AppLog;
import com.bytedance.ttgame.tob.common.host.Host;
import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsRequest;
import com.bytedance.ttgame.tob.common.host.server.ApiServer;
import com.bytedance.ttgame.tob.common.host.server.FrontierServer;
import com.bytedance.ttgame.tob.common.plugin.api.abtest.IABTestService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

// Instrumented so that the service's clock is Robolectric's.
@Config(instrumentedPackages = "com.bytedance.ttgame.tob.common.plugin.base.impl.abtest")
@RunWith(RobolectricTestRunner.class)
public class ABTestServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ABTestService service = new ABTestService();
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        Host.install(app).config.appId = "3176";
        AppLog.setDid("7000000000001");
        // No frontier server is passed; this API server only serves settings.
        api = new ApiServer(null);
        Host.redirectTo(api.baseUrl());
        Map<String, Object> ab = new LinkedHashMap<>();
        ab.put("exp_login", 12);
        ab.put("exp_shop", 7);
        api.setSettings(Collections.singletonMap("sync_enabled", true), ab);
        ServiceManager.registerService(IABTestService.class, service);
    }

    @After
    public void tearDown() throws Exception {
        CountDownLatch drained = new CountDownLatch(1);
        // Waiting for one more update to finish means no request is still running when the server
        // closes below; the await result is not checked.
        service.registerListener(drained::countDown);
        service.updateSettings();
        drained.await(10, TimeUnit.SECONDS);
        Host.redirectTo(null);
        api.close();
    }

    // init arms the alarm and updates (AB version set, listener told once); the fired alarm's
    // service updates again and re-arms itself 10 minutes on.
    @Test
    public void initUpdatesAndAlarmServiceReArms() throws Exception {
        AtomicInteger told = new AtomicInteger();
        service.registerListener(told::incrementAndGet);
        ServiceManager.dispatchLifecycle(app, "init");
        assertTrue(FrontierServer.await(() -> told.get() == 1, 10000));
        // The AB version is the settings' AB values joined by commas in insertion order: 12 and 7
        // give "12,7".
        assertEquals("12,7", AppLog.getExternalAbVersion());
        RecordedRequest request = api.requests.get(0);
        // The settings request names the caller in its query string.
        assertEquals("game_tob_sdk", request.getRequestUrl().queryParameter("caller_name"));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateSettingsService.class.getName(), started.getComponent().getClassName());
        assertEquals(UpdateSettingsService.ACTION_POLLING, started.getAction());
        // 600000 ms is the 10-minute re-arm interval that the intent carries.
        assertEquals(600000L, started.getLongExtra(UpdateSettingsService.EXTRA_REPEAT_INTERVAL, 0));

        // Clearing the AB version means that seeing "12,7" again proves the service made a second
        // update.
        AppLog.setExternalAbVersion(null);
        Robolectric.buildService(UpdateSettingsService.class, started).create().get().onHandleIntent(started);
        assertTrue(FrontierServer.await(() -> "12,7".equals(AppLog.getExternalAbVersion()), 10000));
        assertEquals(2, api.requests.size());
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, next.getType());
        // The new alarm is set on the elapsed-realtime clock, 600000 ms from now.
        assertEquals(SystemClock.elapsedRealtime() + 600000L, next.getTriggerAtMs());
        // The update run by the service does not tell the listener again.
        assertEquals(1, told.get());
    }

    // Updates are skipped without a did; the first foreground is skipped, later ones refresh only
    // after more than an hour; an intent without the interval does not re-arm.
    @Test
    public void updateRules() {
        service.onInit(app);
        // With an empty did, updateSettings sends no request, so the request stays null.
        AppLog.setDid("");
        SettingsRequest.getInstance().setRequest(null);
        service.updateSettings();
        assertNull(SettingsRequest.getInstance().getRequest());
        AppLog.setDid("7000000000001");

        // Moving the clock 61 minutes puts the next foreground past the one-hour limit.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The first foreground does not refresh, even after 61 minutes.
        assertNull(SettingsRequest.getInstance().getRequest());
        // A second foreground after more than an hour refreshes.
        activity.stop().start();
        assertNotNull(SettingsRequest.getInstance().getRequest());
        SettingsRequest.getInstance().setRequest(null);
        activity.stop();
        // Only 59 minutes pass this time, which is under the hour, so the next start does not
        // refresh.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        activity.start();
        assertNull(SettingsRequest.getInstance().getRequest());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // getNextScheduledAlarm removes the pending alarm, so the peek below can only see a newly
        // armed one.
        alarms.getNextScheduledAlarm();
        // The intent has no interval extra, so handling it arms no alarm.
        new UpdateSettingsService().onHandleIntent(new Intent(app, UpdateSettingsService.class));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
