/*
 * Stand-in for the host game SDK itself (the app side that loads the plug-in): it holds the
 * host's values (CoreData, served as ICoreDataService), registers the host services the plug-in
 * looks up, feeds the app lifecycle, and has one switch for runs and tests, redirectTo, that
 * points every HTTP(S) request made through the host's retrofit at another server.
 */
package com.bytedance.ttgame.tob.common.host;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.startup.AppInitializer;

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.monitor.IMonitorService;
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.AppLifecycleManager;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService;
import com.bytedance.ttgame.tob.common.host.framework.network.ttnet.TTRetrofit;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONObject;

public final class Host {
    private static volatile HttpUrl redirect;

    /** The host's values; set the public fields before the plug-in starts. */
    public static class CoreData implements ICoreDataService {
        public Context appContext;
        public final Config config = new Config();
        public Pair<String, Integer> hostVersion = new Pair<>("1.0.0", 100);
        public Pair<String, Integer> pluginVersion = new Pair<>("1.0.0", 100);
        public String packageChannel = "";
        public String ticketId = "";
        public String userId = "";
        public final Map<String, Pair<String, Integer>> optionalVersions = new LinkedHashMap<>();
        public boolean debugMode;
        /** What sendLog was given: (event, params). */
        public final List<Pair<String, JSONObject>> sentLogs = new CopyOnWriteArrayList<>();

        @Override public Context getAppContext() { return appContext; }
        @Override public Config getConfig() { return config; }
        @Override public Pair<String, Integer> getHostVersion() { return hostVersion; }
        @Override public Pair<String, Integer> getPluginVersion() { return pluginVersion; }
        @Override public String getPackageChannel() { return packageChannel; }
        @Override public String getTicketId() { return ticketId; }
        @Override public String getUserId() { return userId; }
        @Override public Map<String, Pair<String, Integer>> getAllOptionalVersion() { return optionalVersions; }
        @Override public boolean isDebugMode() { return debugMode; }

        @Override
        public void sendLog(String event, JSONObject params) {
            sentLogs.add(new Pair<>(event, params));
        }
    }

    /**
     * Plays the host's start: registers CoreData (app context = app), the retrofit service and the
     * monitor service with ServiceManager, starts AppLifecycleManager on app, and initialises
     * ProcessLifecycleOwner as the host manifest's androidx.startup provider does. Returns the
     * CoreData to fill in.
     */
    public static CoreData install(Application app) {
        startProcessLifecycle(app);
        CoreData data = new CoreData();
        data.appContext = app;
        ServiceManager.registerService(ICoreDataService.class, data);
        ServiceManager.registerService(IRetrofitService.class, TTRetrofit::new);
        ServiceManager.registerService(IMonitorService.class, (type, log) -> { });
        AppLifecycleManager.getInstance().init(app);
        return data;
    }

    /**
     * What the androidx.startup provider of the host's manifest does for lifecycle-process: it
     * lists ProcessLifecycleInitializer as discovered (the initializer refuses to start otherwise)
     * and runs it. Must run on the main thread.
     */
    @SuppressWarnings("unchecked")
    private static void startProcessLifecycle(Application app) {
        try {
            Field discovered = AppInitializer.class.getDeclaredField("mDiscovered");
            discovered.setAccessible(true);
            ((Set<Object>) discovered.get(AppInitializer.getInstance(app))).add(ProcessLifecycleInitializer.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        new ProcessLifecycleInitializer().create(app);
    }

    /**
     * Sends every request of the host's retrofit to baseUrl's scheme, host and port instead of its
     * own (path and query stay). Null switches it off.
     */
    public static void redirectTo(String baseUrl) {
        redirect = baseUrl == null ? null : HttpUrl.get(baseUrl);
    }

    /** The request as redirectTo says it goes. */
    public static Request redirect(Request request) {
        HttpUrl to = redirect;
        if (to == null) {
            return request;
        }
        return request.newBuilder().url(request.url().newBuilder()
                .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
    }
}
