/*
 * Keeps the device id in memory and in SettingsManager storage, builds DeviceInfo snapshots from
 * that id and the SyncSource version, and passes sync events on to registered callbacks. start
 * subscribes to three SyncSource event streams. RequestTag and RequestKey events call
 * notifyCallbacks(true) and MarkerType events call notifyCallbacks(false); each notification
 * reaches every entry in mCallbacks before Monitor is told. Callbacks added as persistent are kept
 * in both lists, so they also hear setDeviceId, and both lists are guarded by this object's
 * monitor. Every overridden method first gives a Robust PatchProxy the chance to answer instead.
 */
package jaldalix.common.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.List;

import websocket.common.plugin.EventBus;
import websocket.common.plugin.MarkerType;
import websocket.common.plugin.Monitor;
import websocket.common.plugin.RequestKey;
import websocket.common.plugin.RequestTag;

/**
 * 设备信息管理：保存设备 ID，并在同步事件发生时通知已注册的回调
 */
public class DeviceInfoManager implements DeviceInfoProvider {
    /**
     * Robust patch hook shared by all instances: each method passes it to PatchProxy.proxy and
     * returns early when that gives a non-null result.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private final SyncSource syncSource;
    /**
     * Receivers of sync-event notifications, read and written only inside synchronized (this); a
     * callback registered through addPersistentCallback is stored here as well.
     */
    private final List<EventBus.Subscriber<Void>> mCallbacks = new ArrayList<>();
    // 设置设备 ID 时额外通知的回调
    private final List<EventBus.Subscriber<Void>> persistentCallbacks = new ArrayList<>();
    /**
     * Wrapped context used to reach the SettingsManager that persists and restores the device id.
     */
    private final Context context;
    /**
     * Set only by setDeviceId; while it is null or empty, getDeviceInfo falls back to the stored
     * value.
     */
    private String deviceId;

    public DeviceInfoManager(Context context, SyncSource syncSource) {
        Context tmpContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.common.androidx");
        SyncSource tmpSyncSource = (SyncSource) ZeusTransformUtils.wrapperContextForParams(syncSource, SyncSource.class, "jaldalix.plugin.common.androidx");
        this.context = ZeusTransformUtils.wrapperContext(tmpContext, "jaldalix.plugin.common.androidx");
        this.syncSource = tmpSyncSource;
    }

    @Override
    public void start() {
        // A non-null PatchProxyResult means a patch handled the call, so none of the three
        // subscriptions are made.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "bd8346b8f2773f580ada144e33a7b912");
        if (proxy != null) {
            return;
        }
        // Request tags and request keys both count as the request path and notify with true; the
        // marker-type subscriber further down notifies with false.
        syncSource.subscribeRequestTag(new EventBus.Subscriber() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onEvent(Object obj) {
                if (PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, "93f994ec58232f1c39e2853b23b327ff") != null) {
                    return;
                }
                // The raw event is checked and cast to RequestTag before dispatch; its content is
                // never read, and only its arrival triggers notification.
                onRequestTag((RequestTag) ZeusTransformUtils.preCheckCast(obj, RequestTag.class, "jaldalix.plugin.common.androidx"));
            }

            public void onRequestTag(RequestTag requestTag) {
                if (PatchProxy.proxy(new Object[]{requestTag}, this, changeQuickRedirect, false, "c56781489c3451d24dbba444e3996445") == null) {
                    DeviceInfoManager.this.notifyCallbacks(true);
                }
            }
        });
        syncSource.subscribeRequestKey(new EventBus.Subscriber() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onEvent(Object obj) {
                if (PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, "2e971c016a0cd782ca3063351efff593") != null) {
                    return;
                }
                // Same pattern as the tag subscriber: the event is cast to RequestKey, and its
                // arrival alone causes the notification.
                onRequestKey((RequestKey) ZeusTransformUtils.preCheckCast(obj, RequestKey.class, "jaldalix.plugin.common.androidx"));
            }

            public void onRequestKey(RequestKey requestKey) {
                if (PatchProxy.proxy(new Object[]{requestKey}, this, changeQuickRedirect, false, "313f3f661cfededa3630124418339b39") == null) {
                    DeviceInfoManager.this.notifyCallbacks(true);
                }
            }
        });
        syncSource.subscribeMarkerType(new EventBus.Subscriber() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onEvent(Object obj) {
                if (PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, "b80112b611a61dc4755a179a2efea7cd") != null) {
                    return;
                }
                onMarkerType((MarkerType) ZeusTransformUtils.preCheckCast(obj, MarkerType.class, "jaldalix.plugin.common.androidx"));
            }

            public void onMarkerType(MarkerType markerType) {
                if (PatchProxy.proxy(new Object[]{markerType}, this, changeQuickRedirect, false, "3989096500b92988f742c54bc69db12a") == null) {
                    // false marks a marker-type event; Monitor receives this flag after the
                    // callbacks have run.
                    DeviceInfoManager.this.notifyCallbacks(false);
                }
            }
        });
    }

    /**
     * Calls onEvent(null) on each registered callback, since Subscriber<Void> carries no payload,
     * then reports isRequestPath to Monitor. The flag is boxed as a Byte, 1 for true and 0 for
     * false, only to be passed to the patch hook.
     */
    private void notifyCallbacks(boolean isRequestPath) {
        if (PatchProxy.proxy(new Object[]{new Byte(isRequestPath ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, "059ce255c998250402c3638268382c9f") != null) {
            return;
        }
        // Holding the lock while iterating stops other threads from adding or removing callbacks
        // mid-loop, which also means every callback runs while this lock is held.
        synchronized (this) {
            for (Object o : mCallbacks) {
                EventBus.Subscriber subscriber = (EventBus.Subscriber) ZeusTransformUtils.preCheckCast(o, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
                // A null entry is skipped rather than invoked.
                if (subscriber != null) {
                    subscriber.onEvent(null);
                }
            }
        }
        // Runs outside the lock and after all callbacks, so Monitor hears once per event however
        // many callbacks are registered.
        Monitor.getInstance().onSyncStateChanged(isRequestPath);
    }

    /**
     * Stores the id in memory first, then persists it under device_id, then notifies only
     * persistentCallbacks, so ordinary callbacks hear sync events but not id changes. A null id is
     * kept in memory, and Android's putString with a null value removes the stored key.
     */
    @Override
    public void setDeviceId(String deviceId) {
        if (PatchProxy.proxy(new Object[]{deviceId}, this, changeQuickRedirect, false, "00f19f4786785d659949da34e611852f") != null) {
            return;
        }
        this.deviceId = deviceId;
        SettingsManager.getInstance(context).saveDeviceId(deviceId);
        synchronized (this) {
            for (Object o : persistentCallbacks) {
                EventBus.Subscriber subscriber = (EventBus.Subscriber) ZeusTransformUtils.preCheckCast(o, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
                if (subscriber != null) {
                    subscriber.onEvent(null);
                }
            }
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "ffc1f48beb996a92fcfde2d8fef1e474");
        if (proxy != null) {
            return (DeviceInfo) proxy.result;
        }
        // Read once into a local so the emptiness check and the constructor use the same value
        // even if setDeviceId runs on another thread.
        String did = this.deviceId;
        if (TextUtils.isEmpty(did)) {
            did = SettingsManager.getInstance(this.context).getDeviceId();
        }
        // An empty or null SyncSource version becomes "0". For example, with deviceId unset and
        // getVersion() returning "", the result is DeviceInfo(storedId, "0"), and storedId is null
        // if nothing was ever saved.
        String version = this.syncSource.getVersion();
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }
        return new DeviceInfo(did, version);
    }

    /**
     * Pair of device id and version; both fields are public and mutable, so equals and hashCode
     * reflect their values at the time of the call.
     */
    public static class DeviceInfo {
        public static ChangeQuickRedirect changeQuickRedirect;
        public String did;
        public String version;

        public DeviceInfo(String did, String version) {
            this.did = did;
            this.version = version;
        }

        /**
         * Fields compare null-safely: two nulls match, while null against a value does not. The
         * exact getClass check means an instance of a subclass never equals a plain DeviceInfo.
         */
        @Override
        public boolean equals(Object o) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, "8cc845bc0290a73bdf4ce60176bc18c0");
            if (proxy != null) {
                return ((Boolean) proxy.result).booleanValue();
            } else if (this == o) {
                return true;
            } else {
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }
                DeviceInfo that = (DeviceInfo) ZeusTransformUtils.preCheckCast(o, DeviceInfo.class, "jaldalix.plugin.common.androidx");
                if (this.did != null) {
                    if (!this.did.equals(that.did)) {
                        return false;
                    }
                } else if (that.did != null) {
                    return false;
                }
                if (this.version != null) {
                    return this.version.equals(that.version);
                }
                if (that.version != null) {
                    return false;
                }
                return true;
            }
        }

        @Override
        public int hashCode() {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "d312fd179c9343950133b12a74cdd06f");
            if (proxy != null) {
                return ((Integer) proxy.result).intValue();
            }
            int versionHash = 0;
            // Computes did.hashCode() * 31 + version.hashCode(), with a null field counting as 0.
            // For did null and version "a" the result is 0 * 31 + 97 = 97. Objects that are equal
            // under equals always produce the same value.
            int result = (this.did != null ? this.did.hashCode() : 0) * 31;
            if (this.version != null) {
                versionHash = this.version.hashCode();
            }
            return result + versionHash;
        }

        public String getDid() {
            return this.did;
        }

        public String getVersion() {
            return this.version;
        }
    }

    /**
     * Adding the same callback twice stores two entries, and both are invoked on every sync event.
     */
    @Override
    public void addCallback(final EventBus.Subscriber<Void> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, "5efce0f0d8199d99d3b2587b4da2d86c") != null) {
            return;
        }
        EventBus.Subscriber tmpCallback = (EventBus.Subscriber) ZeusTransformUtils.wrapperContextForParams(callback, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
        synchronized (this) {
            mCallbacks.add(tmpCallback);
        }
    }

    @Override
    public void removeCallback(EventBus.Subscriber<Void> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, "4e016f53e8956d4da49c4b4ff751541e") != null) {
            return;
        }
        EventBus.Subscriber tmpCallback = (EventBus.Subscriber) ZeusTransformUtils.wrapperContextForParams(callback, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
        synchronized (this) {
            // This removes only the first matching entry, and only from mCallbacks. A persistent
            // callback stays in persistentCallbacks and keeps receiving setDeviceId notifications.
            mCallbacks.remove(tmpCallback);
        }
    }

    /**
     * Registers the callback in both lists, so it hears sync events through mCallbacks and id
     * changes through persistentCallbacks; both adds happen under one lock, so no other thread
     * sees it in only one list.
     */
    @Override
    public void addPersistentCallback(EventBus.Subscriber<Void> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, "acb58474cf4dc40c311bed56794290e3") != null) {
            return;
        }
        EventBus.Subscriber tmpCallback = (EventBus.Subscriber) ZeusTransformUtils.wrapperContextForParams(callback, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
        synchronized (this) {
            mCallbacks.add(tmpCallback);
            persistentCallbacks.add(tmpCallback);
        }
    }
}
