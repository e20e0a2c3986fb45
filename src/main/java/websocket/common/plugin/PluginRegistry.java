/*
 * Holds one plugin instance per class key in a concurrent map that any thread can read or update.
 * register replaces any instance already stored for that key. get returns the stored instance cast
 * to the key's type, or null when none is stored, and unregister removes the key.
 */
package websocket.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginRegistry {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static Map<Class,Plugin> plugins = new ConcurrentHashMap<>();

    /**
     * The plugin is not checked against clazz, so the caller must pass an instance of that type
     * for get to hand back a usable T.
     */
    public static <T extends Plugin> void register(final Class<T> clazz, final Plugin plugin) {
        if (PatchProxy.proxy(new Object[]{clazz, plugin}, null, changeQuickRedirect, true, "4697def7bd57bcdf36bdd29a86b9f024") != null) {
            return;
        }
        Plugin wrapped = (Plugin) ZeusTransformUtils.wrapperContextForParams(plugin, Plugin.class, "jaldalix.plugin.common.androidx");
        // A null plugin is skipped and does not clear an earlier registration, so unregister is
        // the only way to remove one.
        if (wrapped != null) {
            plugins.put(clazz, wrapped);
        }
    }

    public static <T extends Plugin> void unregister(final Class<T> clazz) {
        if (PatchProxy.proxy(new Object[]{clazz}, null, changeQuickRedirect, true, "5470bd7af5c01e0471463ab2b7a1047e") != null) {
            return;
        }
        plugins.remove(clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Plugin> T get(final Class<T> clazz) {
        // When the patch hook returns a result, that value is returned instead of the map lookup.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{clazz}, null, changeQuickRedirect, true, "eaac6b988e5045a3442b2f3fff2bc412");
        if (proxy != null) {
            return (T) proxy.result;
        }
        return (T) ZeusTransformUtils.preCheckCast(plugins.get(clazz), Plugin.class, "jaldalix.plugin.common.androidx");
    }
}
