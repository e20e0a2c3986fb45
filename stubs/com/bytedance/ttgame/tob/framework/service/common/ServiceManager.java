/*
 * Stand-in for the host game SDK's service registry: services are registered by interface, and
 * dispatchLifecycle calls the lifecycle hooks of the registered AbsLifecycleService instances in
 * registration order (each instance once). Exceptions reach the caller.
 */
package com.bytedance.ttgame.tob.framework.service.common;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.api.service.AbsLifecycleService;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ServiceManager {
    private static final Map<Class<?>, Object> services = new LinkedHashMap<>();

    /** Null when nothing is registered for the interface. */
    public static synchronized <T> T getService(Class<T> api) {
        return api.cast(services.get(api));
    }

    /** Replaces an earlier registration for the same interface. */
    public static synchronized <T> void registerService(Class<T> api, T service) {
        services.put(api, service);
    }

    /** Stages: "application_create", "prepare", "init"; other stages reach no hook. */
    public static void dispatchLifecycle(Context context, String stage) {
        Set<Object> targets;
        synchronized (ServiceManager.class) {
            targets = new LinkedHashSet<>(services.values());
        }
        for (Object service : targets) {
            if (!(service instanceof AbsLifecycleService)) {
                continue;
            }
            AbsLifecycleService lifecycle = (AbsLifecycleService) service;
            switch (stage) {
                case "application_create":
                    lifecycle.onApplicationCreate(context);
                    break;
                case "prepare":
                    lifecycle.onPrepare(context);
                    break;
                case "init":
                    lifecycle.onInit(context);
                    break;
                default:
                    break;
            }
        }
    }
}
