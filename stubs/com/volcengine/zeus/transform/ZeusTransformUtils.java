/*
 * Stand-in for the Zeus plug-in framework's class-loader bridge. In one class loader every object
 * is already of the host's type, so the wrappers hand back what they are given.
 */
package com.volcengine.zeus.transform;

import android.content.Context;

public class ZeusTransformUtils {
    public static Object preCheckCast(Object obj, Class<?> clazz, String pluginPackage) {
        return obj;
    }

    public static Object wrapperContextForParams(Object obj, Class<?> clazz, String pluginPackage) {
        return obj;
    }

    public static Context wrapperContext(Context context, String pluginPackage) {
        return context;
    }

    public static boolean instanceOf(Object obj, Class<?> clazz) {
        return clazz.isInstance(obj);
    }

    public static Class<?> forName(String className, String pluginPackage) throws ClassNotFoundException {
        return Class.forName(className);
    }
}
