/*
 * Keeps one process-wide sync connection for a game user and sends incoming sync messages to
 * listeners registered by message type. init starts the websocket SDK and then waits for access
 * keys from AccessKeyHolder. Each key registers a websocket channel, initialises ByteSyncClient
 * and registers one business listener, whose payloads are parsed by notifyListener and passed on
 * to dispatchMessage. login and logout update the shared token, the commonParams map and the
 * channel config, and push events into the subscribers that ByteSyncClient handed over.
 * WsEventListener forwards channel events to the stored ConnectListener and the token-expired
 * callback, and reports received packets to ByteSyncClient.
 */
package com.bytedance.ttgame.tob.common.plugin.base.impl.sync;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.Observer;

import com.bytedance.applog.AppLog;
import com.bytedance.common.wschannel.SendCallback;
import com.bytedance.common.wschannel.WsChannel;
import com.bytedance.common.wschannel.WsChannelSdk;
import com.bytedance.common.wschannel.WsConfig;
import com.bytedance.common.wschannel.app.AppListener;
import com.bytedance.common.wschannel.model.WsPacket;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.monitor.JALDALIXMonitor;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.common.plugin.api.sync.ITokenExpiredListener;
import com.bytedance.ttgame.tob.common.plugin.api.sync.SyncDataListener;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.google.gson.Gson;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import websocket.common.plugin.AccessKeyHolder;
import websocket.common.plugin.BusinessListener;
import websocket.common.plugin.ByteSyncClient;
import websocket.common.plugin.ByteSyncConfig;
import websocket.common.plugin.ByteSyncListener;
import websocket.common.plugin.CommonParamsProvider;
import websocket.common.plugin.ChannelEvent;
import websocket.common.plugin.ConnectListener;
import websocket.common.plugin.EventBus;
import websocket.common.plugin.MarkerType;
import websocket.common.plugin.RequestKey;
import websocket.common.plugin.RequestTag;
import websocket.common.plugin.SettingsHolder;
import websocket.common.plugin.SyncEventListener;
import websocket.common.plugin.SyncSettings;
import websocket.common.plugin.SyncSettingsProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.text.Charsets;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {
    /**
     * Every method starts by passing this field to PatchProxy.proxy. A non-null result makes the
     * method return at once, returning that result's value where there is one, and the body below
     * is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = "SyncManager";
    /**
     * The error_code value in a websocket event that makes WsEventListener call
     * tokenExpiredListener.onTokenExpired.
     */
    private static final int TOKEN_EXPIRED_CODE = 513;

    /**
     * Supplies the channel, app, product and business ids, the SDK version, the extras and the
     * secret used to build both the websocket config and the ByteSyncConfig; it is created once
     * per instance.
     */
    private final SyncSettings params = SyncSettingsProvider.create();
    /**
     * Listener lists keyed by msg_type and guarded by this object's monitor in register,
     * unregister and dispatchMessage. A type with no listeners has no entry, so get returns null
     * for it.
     */
    private final SparseArray<List<SyncDataListener>> listenersByType = new SparseArray<>();
    /**
     * Filled by login, logout and the access-key observer, and handed to ByteSyncClient through
     * CommonParamsProvider. As a ConcurrentHashMap it rejects null keys and values.
     */
    private final Map<String, String> commonParams = new ConcurrentHashMap<>();
    /**
     * Set true only at the end of a successful init; it stays false if init exits early on an
     * empty install or device id.
     */
    private boolean isInited = false;

    /**
     * The token passed to login, returned to ByteSyncClient through getToken and sent inside the
     * RequestKey given to loginChannel. It is null before the first login and after logout.
     */
    private String token;
    /**
     * The latest access key from AccessKeyHolder. It is null until the first key arrives, and
     * refreshToken skips reconfiguring while it is null.
     */
    private String frontierKey;

    private Application application;
    /**
     * The channel from the most recent registerWsChannel call. It is null until the first access
     * key, so isWsConnected, sendMessage and refreshToken all check it.
     */
    private WsChannel wsChannel;
    /**
     * Subscribers supplied by ByteSyncClient through onLogin and onLogout. login and logout push
     * events into them only once they have been set.
     */
    private EventBus.Subscriber<RequestKey> loginChannel;
    private EventBus.Subscriber<MarkerType> logoutChannel;
    /**
     * Set by ByteSyncClient through onConnectListener; WsEventListener.onEvent passes each channel
     * event to it.
     */
    private ConnectListener connectListener;
    /**
     * Stays null unless setTokenExpiredListener is called after init; while it is null,
     * token-expired events are ignored.
     */
    private ITokenExpiredListener tokenExpiredListener;

    /**
     * Marked volatile so the double-checked lock in getInstance publishes a fully built instance
     * to other threads.
     */
    private volatile static SyncManager instance;

    private SyncManager() {}

    public static SyncManager getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "cb3bb557c93d240200f467b8de5cbd51");
        if (result != null) {
            return (SyncManager) result.result;
        }
        // The outer check avoids taking the lock once the instance exists. The inner check stops
        // two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }
    

    /**
     * set a token expired callback
     */
    public void setTokenExpiredListener(ITokenExpiredListener listener) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, "df42d414ed0fe8ce948dce8ea139e4e8");
        if (result != null) {
            return;
        }
        // The listener is wrapped before the isInited check, so a call made before init is logged
        // and dropped rather than queued. Callers must set it after init.
        ITokenExpiredListener wrappedListener = (ITokenExpiredListener) ZeusTransformUtils.wrapperContextForParams(listener, ITokenExpiredListener.class, "jaldalix.plugin.common.androidx");
        if (!isInited) {
            ALogger.d(TAG, "isInited is false when setTokenExpiredListener");
            return;
        }
        this.tokenExpiredListener = wrappedListener;
    }

    /**
     * register a callback for a type
     */
    public synchronized void registerSyncDataListener(int type, SyncDataListener listener) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(type), listener}, this, changeQuickRedirect, false, "20d35dcc77823ff4f8ad508cf955058f");
        if (result != null) {
            return;
        }
        // The same pre-init rule applies as in setTokenExpiredListener: before init the listener
        // is dropped. A null listener is ignored.
        SyncDataListener wrappedListener = (SyncDataListener) ZeusTransformUtils.wrapperContextForParams(listener, SyncDataListener.class, "jaldalix.plugin.common.androidx");
        if (!isInited) {
            ALogger.d(TAG, "isInited is false when registerSyncDataListener");
            return;
        }
        if (wrappedListener != null) {
            // Reuses this type's list or starts a new one, then stores it back under the type.
            // Duplicates are not checked, so a listener registered twice holds two entries and is
            // invoked twice per message.
            List<SyncDataListener> listeners = (List) ZeusTransformUtils.preCheckCast(listenersByType.get(type), List.class, "jaldalix.plugin.common.androidx");
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            listeners.add(wrappedListener);
            listenersByType.remove(type);
            listenersByType.put(type, listeners);
        }
    }

    /**
     * unregister a callback for a type
     */
    public synchronized void unregisterSyncDataListener(int type, SyncDataListener listener) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(type), listener}, this, changeQuickRedirect, false, "8146d016c36c6de846f8e1f959c58d5c");
        if (result != null) {
            return;
        }
        SyncDataListener wrappedListener = (SyncDataListener) ZeusTransformUtils.wrapperContextForParams(listener, SyncDataListener.class, "jaldalix.plugin.common.androidx");
        if (!isInited) {
            ALogger.d(TAG, "isInited is false when unregisterSyncDataListener");
            return;
        }
        // Removal matches by equals against the wrapped listener, and a type that was never
        // registered returns here without change.
        List<SyncDataListener> listeners = (List) ZeusTransformUtils.preCheckCast(listenersByType.get(type), List.class, "jaldalix.plugin.common.androidx");
        if (listeners == null) {
            return;
        }
        // List.remove drops only the first matching entry, so a listener registered twice needs
        // two calls. When the list ends up empty, the type's entry is removed entirely, so lookups
        // for that type return null again.
        listeners.remove(wrappedListener);
        listenersByType.remove(type);
        if (!listeners.isEmpty()) {
            listenersByType.put(type, listeners);
        }
    }

    /**
     * user login
     */
    public void login(String unionToken, String token, String gameUserId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{unionToken, token, gameUserId}, this, changeQuickRedirect, false, "d81b643dc3fe471bc6fc463260793aa9");
        if (result != null) {
            return;
        }
        // Before init the whole call is ignored and no token is stored.
        if (!isInited) {
            ALogger.d(TAG, "isInited is false when login");
            return;
        }
        ALogger.d(TAG, "login");
        // Stored first so that getToken and the RequestKey built below both see the new value.
        this.token = token;
        // Reconfigures the channel with unionToken. If no access key has arrived yet, this does
        // nothing, and the config later built by registerWsChannel carries no union_sdk_token.
        refreshToken(unionToken);

        // ConcurrentHashMap rejects null values, so a null gameUserId throws NullPointerException
        // here, after the token and channel have already been updated.
        commonParams.put("game_uid", gameUserId);

        // The field is read once into a local, so the null check and the call use the same
        // subscriber. It stays null until ByteSyncClient has called onLogin, and then no login
        // event is sent.
        EventBus.Subscriber<RequestKey> subscriber = loginChannel;
        if (subscriber != null) {
            subscriber.onEvent(new RequestKey(this.token));
        }
    }

    /**
     * user logout
     */
    public void logout() {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "000848a9696d4f94c3974c63b2f46908");
        if (result != null) {
            return;
        }
        if (!isInited) {
            ALogger.d(TAG, "isInited is false when logout");
            return;
        }
        ALogger.d(TAG, "logout");
        // game_uid is cleared with an empty string rather than removed, so the key stays in the
        // common params.
        commonParams.put("game_uid", "");
        // Pushes a config whose union_sdk_token is the empty string to the existing channel, again
        // only once an access key is known.
        refreshToken("");
        // Cleared after refreshToken; from here on getToken returns null.
        this.token = null;

        EventBus.Subscriber<MarkerType> subscriber = logoutChannel;
        if (subscriber != null) {
            subscriber.onEvent(new MarkerType());
        }
    }

    /**
     * refresh union sdk token
     */
    private void refreshToken(String unionToken) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{unionToken}, this, changeQuickRedirect, false, "9defae8e8c8b2f07e85e125747602f42");
        if (result != null) {
            return;
        }
        // With no access key there is no channel config to rebuild; the key observer builds one
        // when the key arrives.
        if (frontierKey == null) {
            return;
        }
        ALogger.d(TAG, "refreshToken");

        // Apart from union_sdk_token, this builds the same config as registerWsChannel, so changes
        // to one builder must be made to the other. The app version is the Integer second element
        // of the host version pair.
        WsConfig.Builder builder = WsConfig.Builder
                .create(params.getChannelId())
                .setDeviceId(AppLog.getDid())
                .setAppId(params.getAppId())
                .setProductId(params.getProductId())
                .setInstallId(AppLog.getIid())
                .setSdkVersion(params.getSdkVersion())
                .setAppVersion(((Integer) ZeusTransformUtils.preCheckCast(((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getHostVersion().second, Integer.class, "jaldalix.plugin.common.androidx")))
                .addParam("union_sdk_token", unionToken)
                .addParam("game_aid", (( ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getConfig().appId)
                .addParam("bd_did", AppLog.getDid())
                .addParam("frontier_key", frontierKey)
                .setExtras(params.getExtras());

        // Only updates an existing channel; it never registers a new one.
        if (wsChannel != null) {
            wsChannel.updateConfig(builder.build());
        }
    }

    /**
     * init receive sdk
     */
    private void initWsChannelSdk() {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "3e30e7be4f0e32d3fd81c6af96eb3489");
        if (result != null) {
            return;
        }
        ALogger.d(TAG, "initWsChannelSdk");

        // Reads the application stored by init, so it must run after that assignment. This
        // WsEventListener instance is separate from the one given to each registered channel.
        WsChannelSdk.init(application, new WsEventListener());
    }

    /**
     * register receive sdk business for sync
     * @param businessId common sdk business id
     */
    private void registerBusiness(int businessId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(businessId)}, this, changeQuickRedirect, false, "59fec654c5ea2e62c6323dc75fd3d8ee");
        if (result != null) {
            return;
        }
        ALogger.d(TAG, "registerBusiness");
        // When ByteSyncClient.hasInit() is false, no business listener is registered, so no
        // payload reaches notifyListener from this method.
        if (ByteSyncClient.hasInit()) {
            ByteSyncClient.register(businessId, new BusinessListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onBusinessMessage(SettingsHolder.SettingsPacket packet) {
                    PatchProxyResult result = PatchProxy.proxy(new Object[]{packet}, this, changeQuickRedirect, false, "5254b09b452b066df7dae734c1e3f8da");
                    if (result != null) {
                        return;
                    }
                    ALogger.d(SyncManager.TAG, "receive: " + packet);
                    // The payload bytes are decoded as UTF-8 and then parsed as a JSON object
                    // carrying a msg_type field.
                    String msg = new String(packet.data, Charsets.UTF_8);
                    SyncManager.this.notifyListener(msg);
                }
            });
            ALogger.d(TAG, "registerBusiness success");
        }
    }

    /**
     * notify register msgType's callback
     */
    private void notifyListener(String jsonMessage) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{jsonMessage}, this, changeQuickRedirect, false, "11000afd322f4457c4742af3e91f3845");
        if (result != null) {
            return;
        }
        try {
            // For example, {"msg_type":1} goes to dispatchMessage with type 1 and {"msg_type":2}
            // passes the switch untouched. A body without msg_type yields -1 and is only logged.
            JSONObject jsonObject = new JSONObject(jsonMessage);
            int msgType = jsonObject.optInt("msg_type", -1);

            if (msgType == -1) {
                ALogger.d(TAG, "notifyListener: unknown");
                return;
            }
            // only msg_type 1 is dispatched to listeners
            switch (msgType) {
                case 1:
                    dispatchMessage(msgType, jsonObject);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private synchronized void dispatchMessage(int msgType, JSONObject jsonObject) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(msgType), jsonObject}, this, changeQuickRedirect, false, "f94f72a787ad3587c989b98edc4cda6a");
        if (result != null) {
            return;
        }
        // Runs under the same monitor as register and unregister, so those calls wait until every
        // listener for this message has run. Listeners run one after another in list order, each
        // getting the same JSONObject.
        List<SyncDataListener> listeners = (List) ZeusTransformUtils.preCheckCast(listenersByType.get(msgType), List.class, "jaldalix.plugin.common.androidx");
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ((SyncDataListener) ZeusTransformUtils.preCheckCast(listeners.get(i), SyncDataListener.class, "jaldalix.plugin.common.androidx")).onReceiveMsg(jsonObject);
            }
        }
    }

    /**
     * register receive sdk for sync
     */
    private void registerWsChannel(String frontierKey) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{frontierKey}, this, changeQuickRedirect, false, "e60f491806da09e64ccae61aaae65b7c");
        if (result != null) {
            return;
        }
        ALogger.d(TAG, "registerWsChannel");
        // This config has no union_sdk_token; only refreshToken, called from login or logout, adds
        // one.
        WsConfig.Builder builder = WsConfig.Builder
                .create(params.getChannelId())
                .setDeviceId(AppLog.getDid())
                .setAppId(params.getAppId())
                .setProductId(params.getProductId())
                .setInstallId(AppLog.getIid())
                .setSdkVersion(params.getSdkVersion())
                .setAppVersion(((Integer) ZeusTransformUtils.preCheckCast(((ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getHostVersion().second, Integer.class, "jaldalix.plugin.common.androidx")))
                .addParam("game_aid", (( ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getConfig().appId)
                .addParam("bd_did", AppLog.getDid())
                .addParam("frontier_key", frontierKey)
                .setExtras(params.getExtras());
        // Replaces wsChannel with the new channel each time a key arrives, so the previous channel
        // object is no longer referenced here.
        wsChannel = WsChannelSdk.registerChannel(application, builder.build(), new WsEventListener());
    }

    /**
     * init receive sdk & register for sync
     */
    public void init(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, "38cba77ca697b442705e71c4be771da1");
        if (result != null) {
            return;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.common.androidx");
        // Both the install id and the device id must be non-empty. Otherwise the failure is
        // reported to the monitor and init returns before isInited is set, so the public methods
        // stay inert.
        if (TextUtils.isEmpty(AppLog.getIid()) || TextUtils.isEmpty(AppLog.getDid())) {
            JALDALIXMonitor.ensureNotReachHere(TAG, "install id is empty when init", new IllegalArgumentException("install id is empty when init"));
            return;
        }
        // The application context is stored first because initWsChannelSdk, registerWsChannel and
        // initByteSync all read application.
        application = (Application) ZeusTransformUtils.preCheckCast((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(wrappedContext.getApplicationContext(), "jaldalix.plugin.common.androidx"), Context.class, "jaldalix.plugin.common.androidx"), Application.class, "jaldalix.plugin.common.androidx");
        initWsChannelSdk();
        // The observer is never removed, so each new access key repeats the whole setup below.
        AccessKeyHolder.getLiveData().observeForever(new Observer<Object>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onChanged(Object obj) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, "cdba0d4d2e04ea41971494080cf0700f");
                if (result != null) {
                    return;
                }
                onFrontierKeyChanged((String) ZeusTransformUtils.preCheckCast(obj, String.class, "jaldalix.plugin.common.androidx"));
            }

            public void onFrontierKeyChanged(String frontierKey) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{frontierKey}, this, changeQuickRedirect, false, "e978a182f148b7510a259c706c6d39ea");
                if (result != null) {
                    return;
                }
                // Stored before the channel is registered, so later refreshToken calls from login
                // or logout rebuild the config with this key.
                SyncManager.this.frontierKey = frontierKey;
                SyncManager.this.commonParams.put("game_aid", (( ICoreDataService) ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class), ICoreDataService.class, "jaldalix.plugin.common.androidx")).getConfig().appId);
                SyncManager.this.commonParams.put("bd_did", AppLog.getDid());

                // The order matters: registerBusiness checks ByteSyncClient.hasInit, so it must
                // follow initByteSync.
                SyncManager.this.registerWsChannel(frontierKey);
                SyncManager.this.initByteSync();
                SyncManager.this.registerBusiness(SyncManager.this.params.getBusinessId());
            }
        });
        // Set as soon as the observer is attached, before any access key arrives. login and
        // listener registration are therefore accepted even while no channel exists yet.
        isInited = true;
    }

    private boolean isWsConnected() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "c9bfdebeb7e1cbcdefc5422ec5bc8225");
        if (result != null) {
            return ((Boolean) result.result).booleanValue();
        }
        // False while no channel has been registered.
        return wsChannel != null && wsChannel.isConnected();
    }

    /**
     * send a message
     */
    private void sendMessage(WsPacket packet) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{packet}, this, changeQuickRedirect, false, "2cfe4bf481857b10b36f78dc5ee56777");
        if (result != null) {
            return;
        }
        // With no channel the packet is not sent, and the caller is not told.
        if (wsChannel != null) {
            wsChannel.send(packet, new SendCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onResult(WsPacket packet, boolean success) {
                }
            });
        }
    }

    /**
     * init common sync sdk
     */
    private void initByteSync() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "e9eb467c6dee9a13e3004db5c6e9c228");
        if (result != null) {
            return;
        }
        // A guard for a missing application. init assigns it before attaching the key observer
        // that calls this method.
        if (application == null) {
            ALogger.e(TAG, "initByteSync: context is null");
            return;
        }
        ALogger.d(TAG, "initByteSync");

        // The app id is passed as its decimal string, so for example 1234 becomes "1234".
        ByteSyncConfig byteSyncConfig = new ByteSyncConfig.Builder(String.valueOf(params.getAppId()), params.getChannelId(), params.getSecretKey())
                .setPlatform(params.getPlatform())
                .setDeviceId(params.getDeviceId())
                .setMonitorUrl("https://monitor.example")
                .setCommonParamsProvider(new CommonParamsProvider() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public Map<String, String> getCommonParams() {
                        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "f015247c70359dad4b7594f9de8ae86a");
                        if (result != null) {
                            return (Map) result.result;
                        }
                        // The same map object is returned on every call.
                        return SyncManager.this.commonParams;
                    }
                })
                .setByteSyncListener(new ByteSyncListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onLogin(EventBus.Subscriber<RequestKey> channel) {
                        PatchProxyResult result = PatchProxy.proxy(new Object[]{channel}, this, changeQuickRedirect, false, "2c46962cc0a6e6d3deef128553c8b086");
                        if (result != null) {
                            return;
                        }
                        EventBus.Subscriber<RequestKey> wrappedChannel = (EventBus.Subscriber) ZeusTransformUtils.wrapperContextForParams(channel, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
                        // The subscriber is wrapped twice, once into the local and again when it
                        // is stored. login later pushes RequestKey events into the stored one.
                        SyncManager.this.loginChannel = (EventBus.Subscriber) ZeusTransformUtils.wrapperContextForParams(wrappedChannel, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
                    }

                    @Override
                    public void onLogout(EventBus.Subscriber<MarkerType> channel) {
                        PatchProxyResult result = PatchProxy.proxy(new Object[]{channel}, this, changeQuickRedirect, false, "868f4e56313405322b2dd052c774f44f");
                        if (result != null) {
                            return;
                        }
                        EventBus.Subscriber<MarkerType> wrappedChannel = (EventBus.Subscriber) ZeusTransformUtils.wrapperContextForParams(channel, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
                        SyncManager.this.logoutChannel = (EventBus.Subscriber) ZeusTransformUtils.wrapperContextForParams(wrappedChannel, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
                    }

                    @Override
                    public String getToken() {
                        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "a966a86cc5bff9a91cebb1cb6d2d5e5e");
                        if (result != null) {
                            return (String) result.result;
                        }
                        // Null before login and after logout.
                        return SyncManager.this.token;
                    }

                    @Override
                    public void onRequestTag(EventBus.Subscriber<RequestTag> channel) {
                        PatchProxyResult result = PatchProxy.proxy(new Object[]{channel}, this, changeQuickRedirect, false, "98c23f224747f5adc0f40580bf033ba8");
                        if (result != null) {
                            return;
                        }
                        EventBus.Subscriber<RequestTag> wrappedChannel = (EventBus.Subscriber) ZeusTransformUtils.wrapperContextForParams(channel, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
                    }
                })
                .setSyncEventListener(new SyncEventListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public boolean isConnected() {
                        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "328727fd21533d1165097453060d6e2e");
                        if (result != null) {
                            return ((Boolean) result.result).booleanValue();
                        }
                        return SyncManager.this.isWsConnected();
                    }

                    @Override
                    public void onSend(WsPacket message) {
                        PatchProxyResult result = PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, "6d0f79727ad4f74b9b563eb28b223f1e");
                        if (result != null) {
                            return;
                        }
                        // Packets offered while the channel is absent or disconnected are dropped
                        // here without any signal back to the client.
                        if (SyncManager.this.isWsConnected()) {
                            SyncManager.this.sendMessage(message);
                        }
                    }

                    @Override
                    public void onConnectListener(ConnectListener listener) {
                        PatchProxyResult result = PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, "89fd61bd32656d6f45d3d7824fc8ea25");
                        if (result != null) {
                            return;
                        }
                        ConnectListener wrappedListener = (ConnectListener) ZeusTransformUtils.wrapperContextForParams(listener, ConnectListener.class, "jaldalix.plugin.common.androidx");
                        // Replaces any earlier listener; WsEventListener.onEvent forwards each
                        // channel event to it.
                        SyncManager.this.connectListener = (ConnectListener) ZeusTransformUtils.wrapperContextForParams(wrappedListener, ConnectListener.class, "jaldalix.plugin.common.androidx");
                    }
                })
                .build();

        ByteSyncClient.init(application, byteSyncConfig);
        // Device ids are set after init, using the AppLog values that init already checked to be
        // non-empty.
        ByteSyncClient.setDeviceIds(AppLog.getDid(), AppLog.getIid());
    }

    /**
     * A non-static inner class, so it reads connectListener and tokenExpiredListener from the
     * singleton at event time. One instance goes to WsChannelSdk.init and another to each
     * registered channel.
     */
    class WsEventListener implements AppListener {
        public static ChangeQuickRedirect changeQuickRedirect;

        WsEventListener() {
        }

        @Override
        public void onEvent(ChannelEvent event, JSONObject message) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{event, message}, this, changeQuickRedirect, false, "16a098ae7268db351715d86084a5b547");
            if (result != null) {
                return;
            }
            // Gson serialises the event for this log line only.
            ALogger.d(SyncManager.TAG, "ws connect event: " + new Gson().toJson(event) + message.toString());
            if (connectListener != null) {
                connectListener.onConnectEvent(event);
            }
            try {
                // getInt throws JSONException when error_code is absent or not an int. That is
                // caught, so such events still reach connectListener above.
                if (message.getInt("error_code") == TOKEN_EXPIRED_CODE && tokenExpiredListener != null) {
                    tokenExpiredListener.onTokenExpired();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(WsPacket packet) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{packet}, this, changeQuickRedirect, false, "4b38b0b464ec2e23d2e1120936aca297");
            if (result != null) {
                return;
            }
            // Each received packet is handed to ByteSyncClient first and logged afterwards.
            ByteSyncClient.reportResponse(packet);
            ALogger.d(SyncManager.TAG, "ws rc: " + new Gson().toJson(packet));
        }
    }

}
