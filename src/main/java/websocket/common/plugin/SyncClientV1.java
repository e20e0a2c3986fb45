/*
 * Builds and runs the first-generation sync client. The constructor registers the codec, log
 * store, file store, network, device-info and sync services in PluginRegistry, and shares one
 * lazily created looper among the components that take it. It also builds a SessionManager whose
 * SessionV1 payloads are stamped with device info and posted through the MessageDispatcher.
 * Incoming packets are decoded and handed to that dispatcher. registerBusiness creates or reuses a
 * session and then schedules notification and pending-log sync. start may be called repeatedly,
 * but one-time initialization is guarded by an atomic flag.
 */
package websocket.common.plugin;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.common.wschannel.model.WsPacket;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import jaldalix.common.plugin.DeviceInfoManager;

public final class SyncClientV1 implements SyncBusiness.ChangeListener, SyncClient {

    private final MessagePoster sender;
    private final SessionManager sessions;
    private final SyncDispatcher pushRouter;
    private final DeviceInfoManager deviceInfoManager;
    private final SyncTriggerManager syncTrigger;
    private final AtomicBoolean started = new AtomicBoolean(false);

    SyncClientV1(Context context, final SyncConfig config) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "jaldalix.plugin.common.androidx");
        // This one looper provider is shared by the service, router, dispatcher and sync
        // trigger built below.
        LazyHolder<Looper> looperProvider = new LazyHolder<Looper>() {
            @Override
            public Looper create(Object... args) {
                // Each call to create starts a new HandlerThread named "sync-sdk" and returns its
                // looper.
                HandlerThread handlerThread = new HandlerThread("sync-sdk");
                handlerThread.start();
                return handlerThread.getLooper();
            }
        };
        deviceInfoManager = new DeviceInfoManager(context, config.deviceStore);
        ForegroundDetector foregroundDetector = new ForegroundDetector(config);
        PluginRegistry.register(DeviceInfoService.class, deviceInfoManager);
        // 消息编解码器
        PluginRegistry.register(MessageCodec.class, new DefaultMessageCodec(
                config.channelId, config.serviceId));
        // 日志记录器
        PluginRegistry.register(SyncRepository.class, new SyncLogStore(context));
        PluginRegistry.register(FileStore.class, new FileStore(context));

        PluginRegistry.register(NetworkClient.class, new NetworkClientImpl(context));

        // The handler reads the sender field at call time, not at construction. sender is assigned
        // only near the end of this constructor, so the null check returns false for any envelope
        // that arrives before then.
        SyncServiceImpl syncServiceImpl = new SyncServiceImpl(context, config, foregroundDetector, looperProvider, new PackageHandler() {
            @Override
            public boolean handle(ReportRequest envelope) {
                return sender != null && sender.handle(envelope);
            }
        });

        PluginRegistry.register(SyncServiceApi.class, syncServiceImpl);

        /// 内部依赖
        TopicService topicService = new TopicService(context, config, foregroundDetector, new PackageHandler() {
            @Override
            public boolean handle(ReportRequest envelope) {
                return sender != null && sender.handle(envelope);
            }
        });

        // 依赖注入
        this.sessions = new SessionManager(this, new SessionFactory() {
            @Override
            public SessionV1 createSession(Long bizId) {
                return new SessionV1(bizId, sessions, pushRouter,
                        new PayloadListener() {
                            @Override
                            public void onPayload(final long sequenceId, final byte[] content) {
                                // Payload delivery leaves the caller's thread. The device lookup
                                // and the post happen on BackgroundExecutor.
                                BackgroundExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceInfoManager.DeviceInfo deviceInfo = deviceInfoManager.getDeviceInfo();
                                        // Without device info or a non-empty device id the payload
                                        // is dropped; nothing is queued or retried here. Once a
                                        // device id is set, each payload becomes one
                                        // OutboundMessage carrying the business id, device id,
                                        // version, bytes and sequence id.
                                        if (deviceInfo != null &&
                                                !TextUtils.isEmpty(deviceInfo.did)) {
                                            OutboundMessage outboundMessage = new OutboundMessage();
                                            outboundMessage.businessId = bizId;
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

        EventSenderImpl syncSender = new EventSenderImpl(config.sceneSource, topicService);
        PluginRegistry.register(EventSender.class, syncSender);
        PluginRegistry.register(FailureNotifier.class, new V1Listener(syncSender));
        // Order matters: the router needs sessions, the sender needs the router, and the trigger
        // needs syncSender.
        pushRouter = new SyncDispatcher(sessions, deviceInfoManager, looperProvider);
        sender = new MessageDispatcher(context, syncSender, looperProvider, pushRouter, deviceInfoManager);
        syncTrigger = new SyncTriggerManager(context, syncSender, looperProvider, deviceInfoManager, foregroundDetector);
    }

    @Override
    public Session registerBusiness(BusinessConfig request) {
        // The session is stored before the two sender calls. Both the notify and the pending-log
        // sync run on every call, including a repeat registration of an existing bizId.
        Session source = sessions.obtainSession(request);
        sender.scheduleBusinessNotify();
        sender.postPendingLogSync(request.bizId);
        return source;
    }

    @Override
    public Collection<SyncBusiness> getBusinesses() {
        return sessions.getSessions();
    }

    @Override
    public void onBizChanged(long bizId) {

    }

    @Override
    public void start(String did) {
        // The device id, sync trigger and payload scheduling are applied on every call. Service init
        // and the device info manager start happen only on the first call.
        this.deviceInfoManager.setDeviceId(did);
        this.syncTrigger.start();
        this.sender.schedulePayloadSend();
        // compareAndSet lets exactly one caller move the flag from false to true. Even with
        // concurrent first calls, the service init and the device manager start run once.
        if (started.compareAndSet(false, true)) {
            PluginRegistry.get(SyncServiceApi.class).init();
            this.deviceInfoManager.start();
        }
    }

    @Override
    public void onPacket(WsPacket packet) {
        // Decoding, tracking under the "frontier" tag and dispatch all happen synchronously on the
        // thread that delivers the packet.
        MessageCodec codec = PluginRegistry.get(MessageCodec.class);
        ReportRequest envelope = codec.decodeMessage(packet);
        SendTracker.instance().track(envelope, "frontier");
        this.sender.handle(envelope);
    }

    @Override
    public void subscribe(Topic topic, ResultCallback<Void> callback) {
        callback = (ResultCallback<Void>) ZeusTransformUtils.wrapperContextForParams(callback, ResultCallback.class,
                "jaldalix.plugin.common.androidx");
        Logger.e("subscribeTopic v1 not impl");
    }

    @Override
    public void unsubscribe(Topic topic, ResultCallback<Void> callback) {
        callback = (ResultCallback<Void>) ZeusTransformUtils.wrapperContextForParams(callback, ResultCallback.class,
                "jaldalix.plugin.common.androidx");
        Logger.e("unsubscribeTopic v1 not impl");
    }
}
