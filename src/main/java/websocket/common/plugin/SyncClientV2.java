/*
 * Builds and runs the second-generation sync client. The constructor creates the session and
 * acknowledgement managers and a ClientDispatcher. It registers every other collaborator in
 * PluginRegistry, including a LooperProvider backed by a lazily started "sync-sdk-v2" thread.
 * Later code reaches those collaborators through that registry. start sets the device id and
 * performs one-time startup. On every call it also restarts the heartbeat, schedules payload
 * sending and queues a delayed cleanup. Packets are decoded and handled on the looper thread, then
 * dispatched and passed to the MessageSender. Registration and business changes are forwarded to
 * AckManager.
 */
package websocket.common.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bytedance.common.wschannel.model.WsPacket;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jaldalix.common.plugin.DeviceInfoManager;
import jaldalix.common.plugin.HeartbeatTask;
import jaldalix.common.plugin.RoomSyncStore;
import jaldalix.common.plugin.SyncStore;

public final class SyncClientV2 implements SyncBusiness.ChangeListener, SyncClient {

    private final Context mContext;
    /**
     * Builds a Handler on the looper of the registered LooperProvider. It must not be used before
     * the constructor registers that provider; only start and onPacket use it.
     */
    private final LazyHolder<Handler> handlerProvider = new LazyHolder<Handler>() {
        @Override
        public Handler create(Object... args) {
            return new Handler(PluginRegistry.get(LooperProvider.class).getLooper());
        }
    };
    private final SessionManager sessions;
    private final AckManager ackManager;
    private final MessageCodec converter;
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final ClientDispatcher dispatcher;
    private final SubscriptionManager subscriptions;
    private HeartbeatTask heartbeat;

    public SyncClientV2(Context context, SyncConfig configuration) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "jaldalix.plugin.common.androidx");
        mContext = ZeusTransformUtils.wrapperContext(context, "jaldalix.plugin.common.androidx");
        // 依赖注入
        this.sessions = new SessionManager(this, new SessionFactory() {
            @Override
            public SessionV2 createSession(Long bizId) {
                return new SessionV2(bizId, sessions);
            }
        });
        this.ackManager = new AckManager(configuration, sessions);

        this.converter = new DefaultMessageCodec(configuration.channelId, configuration.serviceId);

        this.dispatcher = new ClientDispatcher(context);

        // Device storage initialization
        DeviceInfoManager deviceInfoManager = new DeviceInfoManager(context, configuration.deviceStore);
        PluginRegistry.register(DeviceInfoService.class, deviceInfoManager);
        // The HandlerThread is created only when getLooper is first called through the LazyHolder,
        // not when this provider is registered.
        PluginRegistry.register(LooperProvider.class, new LooperProvider() {
            final LazyHolder<Looper> looperProvider = new LazyHolder<Looper>() {
                @Override
                public Looper create(Object... args) {
                    HandlerThread handlerThread = new HandlerThread("sync-sdk-v2");
                    handlerThread.start();
                    return handlerThread.getLooper();
                }
            };

            @Override
            public Looper getLooper() {
                return (Looper) ZeusTransformUtils.preCheckCast(looperProvider.get(), Looper.class,
                        "jaldalix.plugin.common.androidx");
            }
        });

        PluginRegistry.register(MessageCodec.class, converter);
        PluginRegistry.register(SyncStore.class, new RoomSyncStore(context));

        PluginRegistry.register(ConnectionFactory.class, new DefaultConnectionFactory(configuration));

        // Messages the sender produces are routed back into the same ClientDispatcher that
        // incoming packets reach in onPacket.
        PluginRegistry.register(MessageSender.class, new MessageSenderImpl(context, configuration, new DispatchCallback() {
            @Override
            public void onMessage(SyncMessage msg) {
                dispatcher.dispatch(msg);
            }
        }));
        PluginRegistry.register(TaskScheduler.class, new TaskSchedulerImpl(context, configuration, dispatcher));

        PluginRegistry.register(IdGenerator.class, new IdGeneratorImpl());

        PluginRegistry.register(SceneSource.class, configuration.sceneSource);
        PluginRegistry.register(NetworkClient.class, new NetworkClientImpl(context));

        // AckManager was built with the same SessionManager, so acknowledgements can see the
        // sessions registered here.
        PluginRegistry.register(Acknowledger.class, new AckServiceImpl(context, ackManager));
        PluginRegistry.register(PayloadScheduler.class, new PayloadSchedulerImpl(context, deviceInfoManager));
        PluginRegistry.register(Reporter.class, new ReporterImpl());
        PluginRegistry.register(HeartbeatConfig.class, new HeartbeatConfigServiceImpl(configuration));
        subscriptions = new SubscriptionManager();
        PluginRegistry.register(SubscriptionManager.class, subscriptions);
    }

    @Override
    public Collection<SyncBusiness> getBusinesses() {
        return sessions.getSessions();
    }

    @Override
    public Session registerBusiness(BusinessConfig request) {
        Logger.d("register business " + request.bizId);
        Session session = sessions.obtainSession(request);
        // The business is stored by now, so its stored logs are delivered.
        ackManager.onBizChanged(request.bizId);
        return session;
    }

    @Override
    public void subscribe(Topic topic, ResultCallback<Void> callback) {
        callback = (ResultCallback<Void>) ZeusTransformUtils.wrapperContextForParams(callback, ResultCallback.class,
                "jaldalix.plugin.common.androidx");
        subscriptions.subscribe(topic, new  SubscribeRequest(topic, "subscribe", callback));
    }

    @Override
    public void unsubscribe(Topic topic, ResultCallback<Void> callback) {
        callback = (ResultCallback<Void>) ZeusTransformUtils.wrapperContextForParams(callback, ResultCallback.class,
                "jaldalix.plugin.common.androidx");
        subscriptions.unsubscribe(topic, new SubscribeRequest(topic, "unsubscribe", callback));
    }

    @Override
    public void onBizChanged(long bizId) {
        ackManager.onBizChanged(bizId);
    }

    @Override
    public synchronized void start(String did) {
        DeviceInfoService deviceInfoService = PluginRegistry.get(DeviceInfoService.class);
        deviceInfoService.setDeviceId(did);
        if (started.compareAndSet(false, true)) {
            deviceInfoService.start();
            new StartupTask().execute();
            dispatcher.start();
        }

        // Each call destroys the previous HeartbeatTask before creating and starting a new one.
        // Only the newest task stays referenced in the heartbeat field.
        if (heartbeat != null) {
            heartbeat.destroy();
        }
        heartbeat = new HeartbeatTask(mContext);
        heartbeat.start();

        // 启动消息发送管理器
        PluginRegistry.get(PayloadScheduler.class).schedulePayloadSend();
        // The cleanup is posted on every start call, each delayed by two minutes (120000 ms).
        // Calling start twice queues two cleanups.
        handlerProvider.get().postDelayed(new Runnable() {
            @Override
            public void run() {
                Housekeeper.cleanStaleData((Context) ZeusTransformUtils.preCheckCast(
                        ZeusTransformUtils.wrapperContext(mContext, "jaldalix.plugin.common.androidx"),
                        Context.class, "jaldalix.plugin.common.androidx"));
            }
        }, TimeUnit.MINUTES.toMillis(2));
    }

    @Override
    public void onPacket(final WsPacket packet) {
        // Decoding and dispatch run on the sync looper thread, not the caller's. Each message is
        // dispatched before it is passed to the MessageSender.
        handlerProvider.get().post(new Runnable() {
            @Override
            public void run() {
                SyncMessage msg = converter.fromModel(packet);
                dispatcher.dispatch(msg);
                PluginRegistry.get(MessageSender.class).send(msg);
            }
        });
    }
}
