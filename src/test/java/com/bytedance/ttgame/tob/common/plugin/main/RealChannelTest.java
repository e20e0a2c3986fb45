/*
 * Drives RealChannel's start under Robolectric and records the order of events in one shared log.
 * A lifecycle service registered with ServiceManager writes its callbacks to that log.
 * Interceptors built by step write their names and then report success or failure. Each assertion
 * compares the log's text with the expected order. Methods run in name order, so
 * startThroughRealChannel runs before thenInitFailureReachesOnError. The services it registers
 * stay in the process for the later test.
 */
package com.bytedance.ttgame.tob.common.plugin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.util.Pair;

import com.bytedance.applog.AppLog;
import com.bytedance.ttgame.tob.common.host.Host;
import com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor;
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsLifecycleService;
import com.bytedance.ttgame.tob.common.plugin.api.abtest.IABTestService;
import com.bytedance.ttgame.tob.common.plugin.api.sync.ISyncService;
import com.bytedance.ttgame.tob.common.plugin.base.impl.abtest.ABTestService;
import com.bytedance.ttgame.tob.common.plugin.base.impl.sync.SyncService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The plug-in's services are process singletons: the start runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class RealChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RealChannel channel = new RealChannel();
    /**
     * Each test instance gets a fresh list; the start test clears it between stages so each
     * assertion sees only the events of one call.
     */
    private final List<String> log = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before every test: installs the host on the Robolectric application and resets
        // AppLog's device and install ids so no id carries over between tests.
        Host.install(app);
        AppLog.setDid("");
        AppLog.setIid("");
    }

    /**
     * Appends a line and returns Unit, so the Kotlin callbacks can be written as one-line lambdas.
     */
    private Unit add(String line) {
        log.add(line);
        return Unit.INSTANCE;
    }

    /**
     * The interceptor records its name and then completes with ok; on failure its message is the
     * name plus " failed", which preInit hands on to its own callback.
     */
    private InitInterceptor step(String name, boolean ok) {
        return (a, callback) -> {
            log.add(name);
            callback.invoke(ok, ok ? null : name + " failed");
        };
    }

    // Prepare stages, the interceptor chain (in order, stopped by the first failure), init
    // registering and initing the plug-in's services, then onSuccess.
    @Test
    public void startThroughRealChannel() {
        ServiceManager.registerService(AbsLifecycleService.class, new AbsLifecycleService() {
            @Override public void onApplicationCreate(Context context) { log.add("application_create"); }
            @Override public void onPrepare(Context context) { log.add("prepare"); }
            @Override public void onInit(Context context) { log.add("init"); }
        });
        // Runs the prepare stages, so application_create and prepare are logged before any
        // interceptor.
        channel.onPrepareSuccess(app);
        channel.registerInitInterceptor(step("a", true));
        channel.registerInitInterceptor(step("b", false));
        channel.registerInitInterceptor(step("c", true));
        // Interceptor c never appears: b fails, so the chain stops and preInit reports false with
        // b's message.
        channel.preInit(activity, (ok, msg) -> add("preInit " + ok + " " + msg));
        assertEquals("[application_create, prepare, a, b, preInit false b failed]", log.toString());

        RealChannel passing = new RealChannel();
        InitInterceptor a = step("a", true);
        passing.registerInitInterceptor(a);
        // The same interceptor registered twice runs once, as the single "a" in the log shows.
        passing.registerInitInterceptor(a);
        log.clear();
        passing.preInit(activity, (ok, msg) -> add("preInit " + ok + " " + msg));
        assertEquals("[a, preInit true null]", log.toString());

        log.clear();
        // init on the first channel logs onInit, registers the services checked below and then
        // calls onSuccess.
        channel.init(activity, () -> add("success"), (code, msg) -> add("error " + msg));
        assertEquals("[init, success]", log.toString());
        assertTrue(ServiceManager.getService(ISyncService.class) instanceof SyncService);
        assertTrue(ServiceManager.getService(IABTestService.class) instanceof ABTestService);
        // The shadow alarm manager shows that init scheduled at least one alarm.
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        assertNotNull(AppLog.getHeaderInfo());
        // The version comes back as a name and numeric code pair.
        assertEquals(new Pair<>("2.1.0.2", 21002), channel.getChannelVersion());
    }

    // An exception in init, here one thrown by onSuccess, ends in onError(-1, message).
    @Test
    public void thenInitFailureReachesOnError() {
        // The list starts empty in this fresh instance, so the error entry is the only line.
        channel.init(activity, () -> { throw new IllegalStateException("boom"); }, (code, msg) -> add(code + " " + msg));
        assertEquals("[-1 boom]", log.toString());
    }
}
