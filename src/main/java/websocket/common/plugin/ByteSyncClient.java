package websocket.common.plugin;

import android.app.Application;

import com.bytedance.common.wschannel.model.WsPacket;

import jaldalix.common.plugin.SyncSource;
import jaldalix.common.plugin.WsService;

/**
 * The plug-in's entry to the sync SDK: builds one sync client per process (SyncClientV1, or
 * SyncClientV2 when the config selects it) and hands it the device id, businesses and packets.
 */
public final class ByteSyncClient {
    /** Base URL of the sync HTTP path. */
    static final String SYNC_HOST = "https://sync.sdk.example";
    private static volatile SyncClient client;

    private ByteSyncClient() {
    }

    /** Only the first call builds the client; later calls keep it. */
    public static synchronized void init(Application application, ByteSyncConfig config) {
        if (client != null) {
            return;
        }
        final SyncEventListener events = config.syncEventListener;
        SyncConfig syncConfig = new SyncConfig();
        syncConfig.deviceStore = new AccountSource(config.byteSyncListener);
        syncConfig.channelId = config.channelId;
        syncConfig.serviceId = SyncConstants.SDK_VERSION_CODE;
        syncConfig.sceneSource = config.commonParamsProvider;
        syncConfig.wsChannel = new WsService() {
            @Override
            public boolean isConnected() {
                return events.isConnected();
            }

            @Override
            public void send(WsPacket packet) {
                events.onSend(packet);
            }
        };
        syncConfig.syncEventListener = events;
        syncConfig.host = SYNC_HOST;
        client = config.useSyncV2 ? new SyncClientV2(application, syncConfig) : new SyncClientV1(application, syncConfig);
    }

    public static boolean hasInit() {
        return client != null;
    }

    /** The install id is not used by the sync client. */
    public static void setDeviceIds(String did, String iid) {
        client.start(did);
    }

    /** The session lets the business upload payloads. */
    public static Session register(int businessId, final BusinessListener listener) {
        return client.registerBusiness(new BusinessConfig.Builder(businessId).addItem(new SyncItem() {
            @Override
            public void onSync(SettingsHolder.SettingsPacket packet) {
                listener.onBusinessMessage(packet);
            }
        }).build());
    }

    public static void subscribe(Topic topic, ResultCallback<Void> callback) {
        client.subscribe(topic, callback);
    }

    public static void unsubscribe(Topic topic, ResultCallback<Void> callback) {
        client.unsubscribe(topic, callback);
    }

    /** A packet that arrives before init is dropped. */
    public static void reportResponse(WsPacket packet) {
        SyncClient current = client;
        if (current != null) {
            current.onPacket(packet);
        }
    }

    /**
     * The account source over the app's ByteSyncListener: the events it pushes are posted on
     * EventBus, where the subscribers given here hear them. Each subscriber is wrapped in one that
     * declares its event type, by which EventBus keys it.
     */
    private static final class AccountSource implements SyncSource {
        private final ByteSyncListener listener;

        AccountSource(ByteSyncListener listener) {
            this.listener = listener;
            listener.onLogin(EventBus::post);
            listener.onLogout(EventBus::post);
            listener.onRequestTag(EventBus::post);
        }

        @Override
        public void subscribeRequestTag(final EventBus.Subscriber<RequestTag> subscriber) {
            EventBus.subscribeGlobal(new EventBus.Subscriber<RequestTag>() {
                @Override
                public void onEvent(RequestTag event) {
                    subscriber.onEvent(event);
                }
            });
        }

        @Override
        public void subscribeRequestKey(final EventBus.Subscriber<RequestKey> subscriber) {
            EventBus.subscribeGlobal(new EventBus.Subscriber<RequestKey>() {
                @Override
                public void onEvent(RequestKey event) {
                    subscriber.onEvent(event);
                }
            });
        }

        @Override
        public void subscribeMarkerType(final EventBus.Subscriber<MarkerType> subscriber) {
            EventBus.subscribeGlobal(new EventBus.Subscriber<MarkerType>() {
                @Override
                public void onEvent(MarkerType event) {
                    subscriber.onEvent(event);
                }
            });
        }

        /** The user version is the logged-in token; null before login and after logout. */
        @Override
        public String getVersion() {
            return listener.getToken();
        }
    }
}
