package websocket.common.plugin;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.common.wschannel.model.af;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncClientV1 implements Business.ChangeListener, SyncClient {

    private final MessagePoster sender;
    private final SessionManager sessions;
    private final SyncDispatcher pushRouter;
    private final DeviceSyncSource connectionManager;
    private final HeartbeatTimer heartbeatTimer;
    private final AtomicBoolean started = new AtomicBoolean(false);

    SyncClientV1(Context context, final SyncConfig config) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "jaldalix.plugin.common.androidx");
        // This one looper provider is shared by the service, router, dispatcher and heartbeat
        // timer built below.
        Provider<Looper> looperProvider = new Provider<Looper>() {
            @Override
            public Looper create(Object... args) {
                HandlerThread handlerThread = new HandlerThread("sync-sdk");
                handlerThread.start();
                return handlerThread.getLooper();
            }
        };
        connectionManager = new DeviceSyncSource(context, config.deviceStore);
        ForegroundDetector foregroundDetector = new ForegroundDetector(config);
        PluginRegistry.register(SyncSource.class, connectionManager);
        // 消息编解码器
        PluginRegistry.register(MessageCodec.class, new DefaultMessageCodec(
                config.options, config.codecOptions));
        // 日志记录器
        PluginRegistry.register(LogStore.class, new SyncLogStore(context));

        PluginRegistry.register(NetworkClient.class, new NetworkClientImpl(context));

        SyncServiceImpl syncServiceImpl = new SyncServiceImpl(context, config, foregroundDetector, looperProvider, new PackageHandler() {
            @Override
            public boolean handle(Envelope envelope) {
                // The sender field is assigned last in the constructor. Until then packages are
                // reported as unhandled instead of throwing.
                return sender != null && sender.handle(envelope);
            }
        });

        PluginRegistry.register(SyncServiceApi.class, syncServiceImpl);

        /// 内部依赖
        TopicService topicService = new TopicService(context, config, foregroundDetector, new PackageHandler() {
            @Override
            public boolean handle(Envelope envelope) {
                return sender != null && sender.handle(envelope);
            }
        });

        // 依赖注入
        this.sessions = new SessionManager(this, new SessionFactory() {
            @Override
            public SessionV1 createSession(Long bizId) {
                // pushRouter is read when a session is created. It is assigned later in the
                // constructor, so sessions must not be created before that.
                return new SessionV1(bizId, sessions, pushRouter,
                        new PayloadListener() {
                            @Override
                            public void onPayload(final long sequenceId, final byte[] content) {
                                // The payload is posted from the background executor, not from the
                                // caller's thread.
                                BackgroundExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceSyncSource.DeviceInfo deviceInfo = connectionManager.getDeviceInfo();
                                        // Payloads are dropped without notice while there is no
                                        // device info or the device id is empty.
                                        if (deviceInfo != null &&
                                                !TextUtils.isEmpty(deviceInfo.did)) {
                                            OutboundMessage outboundMessage = new OutboundMessage();
                                            outboundMessage.did = deviceInfo.did;
                                            outboundMessage.version = deviceInfo.version;
                                            outboundMessage.data = content;
                                            outboundMessage.sequence = sequenceId;
                                            sender.postPayload(outboundMessage);
                                        }
                                    }
                                });
                            }
                        });
            }
        });

        SyncSenderV1 syncSender = new SyncSenderV1(config.sceneSource, topicService);
        PluginRegistry.register(SyncSender.class, syncSender);
        PluginRegistry.register(PushListener.class, new V1Listener(syncSender));
        // Order matters: the router needs sessions, the sender needs the router, and the timer
        // needs syncSender.
        pushRouter = new SyncDispatcher(sessions, connectionManager, looperProvider);
        sender = new MessageDispatcher(context, syncSender, looperProvider, pushRouter, connectionManager);
        heartbeatTimer = new HeartbeatTimer(context, syncSender, looperProvider, connectionManager, foregroundDetector);
    }

    @Override
    public Session registerBusiness(BusinessRequest request) {
        Session source = sessions.obtainSession(request);
        // Runs on every registration, including repeats for an existing bizId, so the notify and
        // cursor update are sent again each time.
        sender.scheduleBusinessNotify();
        sender.postCursorUpdate(request.bizId);
        return source;
    }

    @Override
    public Collection<Business> getBusinesses() {
        return sessions.getSessions();
    }

    @Override
    public void onBizChanged(long bizId) {

    }

    @Override
    public void start(String did) {
        // The device id, heartbeat and payload scheduling are applied on every call. Service init
        // and connection start happen only on the first call.
        this.connectionManager.setDeviceId(did);
        this.heartbeatTimer.start();
        this.sender.schedulePayloadSend();
        if (started.compareAndSet(false, true)) {
            PluginRegistry.get(SyncServiceApi.class).init();
            this.connectionManager.start();
        }
    }

    @Override
    public void onPacket(af packet) {
        MessageCodec codec = PluginRegistry.get(MessageCodec.class);
        Envelope envelope = codec.decodeMessage(packet);
        // Tracked under the "frontier" tag before handling, on the caller's thread.
        SendTracker.instance().track(envelope, "frontier");
        this.sender.handle(envelope);
    }

    @Override
    public void subscribe(Topic topic, ResultCallback<Void> callback) {
        callback = (ResultCallback<Void>) ZeusTransformUtils.wrapperContextForParams(callback, ResultCallback.class,
                "jaldalix.plugin.common.androidx");
        SdkLog.e("subscribeTopic v1 not impl");
    }

    @Override
    public void unsubscribe(Topic topic, ResultCallback<Void> callback) {
        callback = (ResultCallback<Void>) ZeusTransformUtils.wrapperContextForParams(callback, ResultCallback.class,
                "jaldalix.plugin.common.androidx");
        SdkLog.e("unsubscribeTopic v1 not impl");
    }
}
