/*
 * Stand-in for the utility library's reflection helper: Reflect.on(class).call(method)... chains
 * calls on a class (static methods) or on the object the previous call returned. Failures are
 * thrown as RuntimeException.
 */
package com.bytedance.common.utility.reflect;

import java.lang.reflect.Method;

public class Reflect {
    private final Class<?> type;
    private final Object target;

    private Reflect(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public static Reflect on(String className) {
        try {
            return new Reflect(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public Reflect call(String name) {
        return call(name, new Class[0]);
    }

    public Reflect call(String name, Class<?>[] types, Object... args) {
        try {
            Method method = type.getMethod(name, types);
            Object result = method.invoke(target, args);
            return new Reflect(result == null ? Object.class : result.getClass(), result);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
