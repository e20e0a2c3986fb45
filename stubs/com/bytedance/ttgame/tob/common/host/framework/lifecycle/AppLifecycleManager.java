/*
 * Stand-in for the host game SDK's app lifecycle tracker: counts started activities of the
 * application given to init and tells listeners when the app enters the foreground (first started)
 * or the background (last stopped).
 */
package com.bytedance.ttgame.tob.common.host.framework.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycleManager INSTANCE = new AppLifecycleManager();
    private final List<LifecycleAdapter> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private int started;

    public static class LifecycleAdapter {
        public void enterForeground() {
        }

        public void enterBackground() {
        }
    }

    public static AppLifecycleManager getInstance() {
        return INSTANCE;
    }

    /** Starts tracking app (the host calls it once, as the application starts). */
    public synchronized void init(Application app) {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = app;
        started = 0;
        app.registerActivityLifecycleCallbacks(this);
    }

    public void registerLifecycleListener(LifecycleAdapter listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            for (LifecycleAdapter listener : listeners) {
                listener.enterForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            for (LifecycleAdapter listener : listeners) {
                listener.enterBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
