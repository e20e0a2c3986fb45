/*
 * Reads Android system properties as string, int, long or boolean. Each getter first calls
 * SystemProperties directly; if that throws anything, it prints the trace and falls back to
 * reflection on a lazily created SystemProperties instance looked up by name. The fallback returns
 * the caller's default, or an empty string for get(key), when reflection fails in any way except
 * an IllegalArgumentException, which is rethrown.
 */
package websocket.common.plugin;

import android.os.SystemProperties;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class SystemPropertyReader {
    /**
     * Created on the first fallback and then reused; it stays null if creation failed, so each
     * later fallback tries again.
     */
    private Object systemPropertiesInstance;

    SystemPropertyReader() {
    }

    private Object getSystemPropertiesInstance() {
        if (this.systemPropertiesInstance == null) {
            // The null check is repeated inside the class lock so two threads that both saw null
            // do not both create the instance.
            synchronized (SystemPropertyReader.class) {
                if (this.systemPropertiesInstance == null) {
                    try {
                        // Any failure here, such as a missing class or constructor, is printed and
                        // leaves the field null.
                        this.systemPropertiesInstance = ZeusTransformUtils.forName("android.os.SystemProperties","jaldalix.plugin.common.androidx").newInstance();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                return this.systemPropertiesInstance;
            }
        } else {
            return this.systemPropertiesInstance;
        }
    }

    public String get(String key) {
        try {
            return SystemProperties.get(key);
        } catch (Throwable e) {
            e.printStackTrace();
            String result = "";

            try {
                // If the instance is null, getClass throws a NullPointerException, which the
                // Throwable catch swallows, so the result stays the empty string.
                Object instance = this.getSystemPropertiesInstance();
                result = (String) ZeusTransformUtils.preCheckCast(instance.getClass().getMethod("get", String.class).invoke(instance, key) , String.class,"jaldalix.plugin.common.androidx");
            } catch (IllegalArgumentException e1) {
                throw e1;
            } catch (Throwable e1) {
            }

            return result;
        }
    }

    public String get(String key, String def) {
        try {
            return SystemProperties.get(key, def);
        } catch (Throwable e) {
            e.printStackTrace();
            // Starts at the caller's default, so a failed fallback returns it unchanged.
            String result = def;

            try {
                Object instance = this.getSystemPropertiesInstance();
                result = (String) ZeusTransformUtils.preCheckCast(instance.getClass().getMethod("get", String.class, String.class).invoke(instance, key, def) , String.class,"jaldalix.plugin.common.androidx");
            } catch (IllegalArgumentException e1) {
                throw e1;
            } catch (Throwable e1) {
            }

            return result;
        }
    }

    public Integer getInt(String key, int def) {
        try {
            return SystemProperties.getInt(key, def);
        } catch (Throwable e) {
            e.printStackTrace();
            Integer result = def;

            try {
                Object instance = this.getSystemPropertiesInstance();
                // Integer.TYPE selects the getInt(String, int) overload, and the boxed result is
                // checked as an Integer before the cast.
                result = (Integer) ZeusTransformUtils.preCheckCast(instance.getClass().getMethod("getInt", String.class, Integer.TYPE).invoke(instance, key, def) , Integer.class,"jaldalix.plugin.common.androidx");
            } catch (IllegalArgumentException e1) {
                throw e1;
            } catch (Throwable e1) {
            }

            return result;
        }
    }

    public Long getLong(String key, long def) {
        try {
            return SystemProperties.getLong(key, def);
        } catch (Throwable e) {
            e.printStackTrace();
            Long result = def;

            try {
                Object instance = this.getSystemPropertiesInstance();
                result = (Long) ZeusTransformUtils.preCheckCast(instance.getClass().getMethod("getLong", String.class, Long.TYPE).invoke(instance, key, def) , Long.class,"jaldalix.plugin.common.androidx");
            } catch (IllegalArgumentException e1) {
                throw e1;
            } catch (Throwable e1) {
            }

            return result;
        }
    }

    public Boolean getBoolean(String key, boolean def) {
        try {
            return SystemProperties.getBoolean(key, def);
        } catch (Throwable e) {
            e.printStackTrace();
            Boolean result = def;

            try {
                Object instance = this.getSystemPropertiesInstance();
                result = (Boolean) ZeusTransformUtils.preCheckCast(instance.getClass().getMethod("getBoolean", String.class, Boolean.TYPE).invoke(instance, key, def) , Boolean.class,"jaldalix.plugin.common.androidx");
            } catch (IllegalArgumentException e1) {
                throw e1;
            } catch (Throwable e1) {
            }

            return result;
        }
    }
}
