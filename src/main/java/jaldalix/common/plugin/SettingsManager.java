/*
 * Persists sync settings and the device id in the private SharedPreferences file
 * byte_sync_settings, and turns the stored server_settings JSON into SyncConfig and ServerConfig
 * objects on demand. getInstance goes through a static LazyHolder that builds the manager from the
 * given context. The preferences holder is lazy, but the constructor forces it open.
 * onSettingsUpdated validates incoming JSON, saves it, swaps in fresh config loaders so later
 * reads parse the new text, and then forwards the same packet to registered listeners. Every
 * preferences access tolerates a null SharedPreferences, which is what opening the file yields
 * when it throws.
 */
package jaldalix.common.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import websocket.common.plugin.LazyHolder;
import websocket.common.plugin.Logger;
import websocket.common.plugin.Monitor;
import websocket.common.plugin.SettingsHolder;

/**
 * 配置管理器
 */
public class SettingsManager implements SettingsListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final Context mContext;
    /**
     * Yields null if opening the file failed, so every reader checks for null before use.
     */
    private final LazyHolder<SharedPreferences> prefsProvider;
    /**
     * Not final, because onSettingsUpdated replaces both loaders so that the next getConfig or
     * getServerConfig parses the newly saved JSON.
     */
    private LazyHolder<SyncConfig> configProvider;
    private LazyHolder<ServerConfig> serverConfigProvider;
    /**
     * Listeners notified after a settings update; guarded by synchronizing on the list itself.
     */
    private final List<SettingsListener> listeners = new ArrayList<>();

    /**
     * Builds the manager from args[0], which getInstance fills with its wrapped context argument.
     */
    private static final LazyHolder<SettingsManager> instanceFactory = new LazyHolder() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public Object create(Object[] objArr) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{objArr}, this, changeQuickRedirect, false, "9d9b95c4d0de4c63515c70827a975291");
            return proxy != null ? proxy.result : createInstance(objArr);
        }

        public SettingsManager createInstance(Object... args) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{args}, this, changeQuickRedirect, false, "9d9b95c4d0de4c63515c70827a975291");
            return proxy != null ? (SettingsManager) proxy.result : new SettingsManager((Context) ZeusTransformUtils.preCheckCast(args[0], Context.class, "jaldalix.plugin.common.androidx"));
        }
    };

    public static SettingsManager getInstance(Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "2d862fccb4415dd4fb11f83a6fdd3838");
        if (proxyResult != null) {
            return (SettingsManager) proxyResult.result;
        }
        Context tmpContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.common.androidx");
        return (SettingsManager) ZeusTransformUtils.preCheckCast(instanceFactory.get(tmpContext), SettingsManager.class, "jaldalix.plugin.common.androidx");
    }

    public SettingsManager(Context context) {
        this.configProvider = new ConfigLoader();
        this.serverConfigProvider = new ServerConfigLoader();
        this.prefsProvider = new LazyHolder() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public Object create(Object[] objArr) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{objArr}, this, changeQuickRedirect, false, "802f21ff22939c03f8192824617e6b3f");
                return proxy != null ? proxy.result : openPreferences(objArr);
            }

            public SharedPreferences openPreferences(Object... args) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{args}, this, changeQuickRedirect, false, "802f21ff22939c03f8192824617e6b3f");
                if (proxy != null) {
                    return (SharedPreferences) proxy.result;
                }
                try {
                    Context tmpContext = ZeusTransformUtils.wrapperContext(SettingsManager.this.mContext, "jaldalix.plugin.common.androidx");
                    // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
                    return ((Context) ZeusTransformUtils.preCheckCast(tmpContext, Context.class, "jaldalix.plugin.common.androidx")).getSharedPreferences("byte_sync_settings", 0);
                } catch (Throwable t) {
                    // Any failure is logged and turned into null; callers then skip saves, and
                    // reads return null or default configs.
                    t.printStackTrace();
                    return null;
                }
            }
        };
        Context tmpContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.common.androidx");
        this.mContext = ZeusTransformUtils.wrapperContext(tmpContext, "jaldalix.plugin.common.androidx");
        // Forces the preferences file open now. This call must stay after mContext is assigned,
        // because openPreferences reads that field and would otherwise get null.
        this.prefsProvider.get();
    }

    @Override
    public void onSettingsUpdated(SettingsHolder.SettingsPacket settings) {
        if (PatchProxy.proxy(new Object[]{settings}, this, changeQuickRedirect, false, "9b2822090f6e8a1ec561c85988e96b2b") != null) {
            return;
        }
        if (settings == null) {
            return;
        }
        String dataString = null;
        try {
            if (settings.data == null) {
                Monitor.getInstance().reportSettingsError(null, "data is null");
                return;
            }
            dataString = new String(settings.data);
            // The parsed object is thrown away; this line exists so that malformed JSON throws
            // before it reaches storage, leaving the stored settings and loaders unchanged.
            new JSONObject(dataString);
            Logger.d("update local settings : " + dataString);
            SharedPreferences sharedPreferences = (SharedPreferences) ZeusTransformUtils.preCheckCast(prefsProvider.get(), SharedPreferences.class, "jaldalix.plugin.common.androidx");
            if (sharedPreferences != null) {
                // apply writes to disk asynchronously, but the in-memory SharedPreferences already
                // holds the new string, so the loaders created next read it.
                sharedPreferences.edit().putString("server_settings", dataString).apply();
            }
            configProvider = new ConfigLoader();
            serverConfigProvider = new ServerConfigLoader();
            // Listeners are copied into an array first, so one that adds or removes itself during
            // the callback does not disturb the loop; the lock is reentrant for that thread. A
            // listener that throws stops the remaining ones.
            synchronized (listeners) {
                int size = listeners.size();
                SettingsListener[] tmpListeners = new SettingsListener[size];
                listeners.toArray(tmpListeners);
                for (SettingsListener listener : tmpListeners) {
                    listener.onSettingsUpdated(settings);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Monitor.getInstance().reportSettingsError(dataString, Log.getStackTraceString(e));
        }
    }

    /**
     * Duplicates are kept, and removeListener drops only one occurrence per call.
     */
    public void addListener(SettingsListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, "af9e3ec1b6e2856f7059e3a6a97413d1") != null) {
            return;
        }
        SettingsListener tmpListener = (SettingsListener) ZeusTransformUtils.wrapperContextForParams(listener, SettingsListener.class, "jaldalix.plugin.common.androidx");
        synchronized (listeners) {
            listeners.add(tmpListener);
        }
    }

    public void removeListener(SettingsListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, "d0fca3edfb730c8d18d0e8f84d0af1ae") != null) {
            return;
        }
        SettingsListener tmpListener = (SettingsListener) ZeusTransformUtils.wrapperContextForParams(listener, SettingsListener.class, "jaldalix.plugin.common.androidx");
        synchronized (listeners) {
            listeners.remove(tmpListener);
        }
    }

    /**
     * Returns whatever the current ConfigLoader produces; after an update, a fresh loader parses
     * server_settings again.
     */
    public SyncConfig getConfig() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "89c4f86b1fa031c2c559cee998c4f015");
        return proxy != null ? (SyncConfig) proxy.result : (SyncConfig) ZeusTransformUtils.preCheckCast(configProvider.get(), SyncConfig.class, "jaldalix.plugin.common.androidx");
    }

    /**
     * Writes asynchronously through apply; if the preferences could not be opened, the id is only
     * logged and not persisted.
     */
    public void saveDeviceId(String did) {
        if (PatchProxy.proxy(new Object[]{did}, this, changeQuickRedirect, false, "5b2249b736e81ebb1651c6b95633aacb") != null) {
            return;
        }
        SharedPreferences sharedPreferences = (SharedPreferences) ZeusTransformUtils.preCheckCast(prefsProvider.get(), SharedPreferences.class, "jaldalix.plugin.common.androidx");
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString("device_id", did).apply();
        } else {
            Logger.e("sp is null when save did " + did);
        }
    }

    /**
     * Returns null when no id was saved or the preferences file is unavailable; DeviceInfoManager
     * uses this as its fallback when no id is held in memory.
     */
    public String getDeviceId() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "16206ce6acf5d5337c963adf7530aeb2");
        if (proxy != null) {
            return (String) proxy.result;
        }
        SharedPreferences sharedPreferences = (SharedPreferences) ZeusTransformUtils.preCheckCast(prefsProvider.get(), SharedPreferences.class, "jaldalix.plugin.common.androidx");
        if (sharedPreferences != null) {
            return sharedPreferences.getString("device_id", null);
        }
        return null;
    }

    public ServerConfig getServerConfig() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "d581b2326d5819c985002d6e5a063526");
        return proxy != null ? (ServerConfig) proxy.result : (ServerConfig) ZeusTransformUtils.preCheckCast(this.serverConfigProvider.get(), ServerConfig.class, "jaldalix.plugin.common.androidx");
    }

    /**
     * Parses server_settings with Gson into a SyncConfig. A missing string or any parse error
     * yields new SyncConfig(), so these cases give a default object rather than null.
     */
    private class ConfigLoader extends LazyHolder {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public Object create(Object[] objArr) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{objArr}, this, changeQuickRedirect, false, "6d2b38b9a4dfa79a593cdc6f08cf5906");
            return proxy != null ? proxy.result : loadConfig(objArr);
        }

        public SyncConfig loadConfig(Object... args) {
            String clientConfig;
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{args}, this, changeQuickRedirect, false, "6d2b38b9a4dfa79a593cdc6f08cf5906");
            if (proxy != null) {
                return (SyncConfig) proxy.result;
            }
            SharedPreferences sharedPreferences = (SharedPreferences) ZeusTransformUtils.preCheckCast(prefsProvider.get(), SharedPreferences.class, "jaldalix.plugin.common.androidx");
            if (sharedPreferences != null) {
                clientConfig = sharedPreferences.getString("server_settings", null);
            } else {
                clientConfig = null;
            }
            if (clientConfig == null) {
                return new SyncConfig();
            }
            try {
                return (SyncConfig) ZeusTransformUtils.preCheckCast(new Gson().fromJson(clientConfig, SyncConfig.class), SyncConfig.class, "jaldalix.plugin.common.androidx");
            } catch (Throwable t) {
                t.printStackTrace();
                return new SyncConfig();
            }
        }
    }

    /**
     * Reads the same server_settings JSON as ConfigLoader but maps it onto ServerConfig, so one
     * stored document feeds both views, and Gson ignores fields that ServerConfig does not
     * declare. A missing string or a parse error gives new ServerConfig().
     */
    private class ServerConfigLoader extends LazyHolder {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public Object create(Object[] objArr) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{objArr}, this, changeQuickRedirect, false, "0eb4ba74d88a45b447413734c848c0ef");
            return proxy != null ? proxy.result : loadServerConfig(objArr);
        }

        public ServerConfig loadServerConfig(Object... args) {
            String clientConfig;
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{args}, this, changeQuickRedirect, false, "0eb4ba74d88a45b447413734c848c0ef");
            if (proxy != null) {
                return (ServerConfig) proxy.result;
            }
            SharedPreferences sharedPreferences = (SharedPreferences) ZeusTransformUtils.preCheckCast(prefsProvider.get(), SharedPreferences.class, "jaldalix.plugin.common.androidx");
            if (sharedPreferences != null) {
                clientConfig = sharedPreferences.getString("server_settings", null);
            } else {
                clientConfig = null;
            }
            if (clientConfig == null) {
                return new ServerConfig();
            }
            try {
                return (ServerConfig) ZeusTransformUtils.preCheckCast(new Gson().fromJson(clientConfig, ServerConfig.class), ServerConfig.class, "jaldalix.plugin.common.androidx");
            } catch (Throwable t) {
                t.printStackTrace();
                return new ServerConfig();
            }
        }
    }
}
