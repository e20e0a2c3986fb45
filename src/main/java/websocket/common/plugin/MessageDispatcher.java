/*
 * Moves sync work onto one Handler thread. The public methods only check or wrap their argument
 * into a Message with its own what code and queue it, and handleMessage later runs the matching
 * step on the looper given at construction. Incoming ReportRequests go through the handler chain,
 * while log, patch and payload requests go to the business listener, PatchManager and
 * PayloadUploader. PatchManager and SyncLogHandler get this object as their poster, so work they
 * start comes back through the same queue and all steps run one after another on that thread.
 */
package websocket.common.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.Arrays;
import java.util.List;

public final class MessageDispatcher implements Handler.Callback, MessagePoster {

    /**
     * Message codes only need to differ from one another, because every message goes through the
     * same Handler and is told apart by its what value.
     */
    private static final int MSG_HANDLE_DATA = 1001;
    private static final int MSG_NOTIFY_SYNCLOG = 1002;
    private static final int MSG_NOTIFY_BUSINESS = 1003;
    private static final int MSG_REQUEST_PATCH = 1004;
    private static final int MSG_PAYLOAD_EVENT = 1005;
    private static final int MSG_SEND_PAYLOAD = 1006;
    private static final int MSG_SYNC_PENDING_LOGS = 107;

    /**
     * Supplies the Handler that create builds on the looper from looperProvider, with this object
     * as its callback, so every message sent through it runs handleMessage on that looper's
     * thread.
     */
    private final LazyHolder<Handler> handlerProvider;

    private final PatchManager patchManager;
    private final PayloadUploader payloadSender;

    /**
     * Tried in this order for each incoming ReportRequest until one returns true, so a handler
     * placed earlier takes any request it accepts before later ones see it.
     */
    private final List<PackageHandler> handlers;
    private final SyncDispatcher businessListener;

    public MessageDispatcher(Context context, EventSender channel,
                             LazyHolder<Looper> looperProvider,
                             SyncDispatcher businessListener, DeviceInfoService options) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(
                context, Context.class, "jaldalix.plugin.common.androidx");
        options = (DeviceInfoService) ZeusTransformUtils.wrapperContextForParams(
                options, DeviceInfoService.class, "jaldalix.plugin.common.androidx");
        // The Looper is read only when create runs, not when the dispatcher is built.
        this.handlerProvider = new LazyHolder<Handler>() {
            @Override
            public Handler create(Object... args) {
                return new Handler((Looper) ZeusTransformUtils.preCheckCast(
                        looperProvider.get(), Looper.class, "jaldalix.plugin.common.androidx"), MessageDispatcher.this);
            }
        };
        this.patchManager = new PatchManager(context, this, channel);
        this.payloadSender = new PayloadUploader(context, channel, options);
        // SyncLogHandler and BusinessNotifyHandler receive this dispatcher so they can queue
        // follow-up work back onto the same Handler.
        this.handlers = Arrays.asList(
                new ConfigSyncHandler(channel),
                new SyncLogHandler(context, channel, this),
                new PayloadSendHandler(payloadSender),
                new BusinessNotifyHandler(this),
                new DefaultSyncFilter()
        );
        this.businessListener = businessListener;
    }

    /**
     * Only checks the header and queues the request. A true result means it was accepted for the
     * handler chain, not that any handler processed it. Encrypted or compressed requests are
     * refused here with false and never reach the queue.
     */
    @Override
    public boolean handle(ReportRequest data) {
        if (data == null) {
            Logger.error("MsgDispatcher#handleMsg data is null");
            return false;
        }

        if (data.header.encryptionType != EncryptionType.Plaintext) {
            Logger.error("MsgDispatcher#handleMsg encryption only support Plaintext type,ignore");
            return false;
        }

        if (data.header.compressType != CompressionType.Uncompress) {
            Logger.error("MsgDispatcher#handleMsg compression only support Uncompress type,throw it");
            return false;
        }

        ((Handler) ZeusTransformUtils.preCheckCast(handlerProvider.get(), Handler.class, "jaldalix.plugin.common.androidx"))
                .obtainMessage(MSG_HANDLE_DATA, data).sendToTarget();
        return true;
    }

    /**
     * Removing any pending notify first collapses a burst of calls into a single queued
     * MSG_NOTIFY_BUSINESS, so notifySnapshots runs once for the burst rather than once per call.
     */
    @Override
    public void scheduleBusinessNotify() {
        ((Handler) ZeusTransformUtils.preCheckCast(handlerProvider.get(), Handler.class, "jaldalix.plugin.common.androidx"))
                .removeMessages(MSG_NOTIFY_BUSINESS);
        ((Handler) ZeusTransformUtils.preCheckCast(handlerProvider.get(), Handler.class, "jaldalix.plugin.common.androidx"))
                .obtainMessage(MSG_NOTIFY_BUSINESS).sendToTarget();
    }

    @Override
    public void postPendingLogSync(long bizId) {
        ((Handler) ZeusTransformUtils.preCheckCast(handlerProvider.get(), Handler.class, "jaldalix.plugin.common.androidx"))
                .obtainMessage(MSG_SYNC_PENDING_LOGS, bizId).sendToTarget();
    }

    @Override
    public void requestPatch(long syncId) {
        ((Handler) ZeusTransformUtils.preCheckCast(handlerProvider.get(), Handler.class, "jaldalix.plugin.common.androidx"))
                .obtainMessage(MSG_REQUEST_PATCH, syncId).sendToTarget();
    }

    @Override
    public void postSyncLog(SyncLogItem item) {
        ((Handler) ZeusTransformUtils.preCheckCast(handlerProvider.get(), Handler.class, "jaldalix.plugin.common.androidx"))
                .obtainMessage(MSG_NOTIFY_SYNCLOG, item).sendToTarget();
    }

    @Override
    public void postPayload(OutboundMessage message) {
        ((Handler) ZeusTransformUtils.preCheckCast(handlerProvider.get(), Handler.class, "jaldalix.plugin.common.androidx"))
                .obtainMessage(MSG_PAYLOAD_EVENT, message).sendToTarget();
    }

    /**
     * Earlier requests are not cleared here. Instead, the MSG_SEND_PAYLOAD branch removes every
     * queued copy before flushing, so three calls within the 1000 ms delay lead to one flush when
     * the first one fires.
     */
    @Override
    public void schedulePayloadSend() {
        Message message = ((Handler) ZeusTransformUtils.preCheckCast(handlerProvider.get(), Handler.class, "jaldalix.plugin.common.androidx"))
                .obtainMessage(MSG_SEND_PAYLOAD);
        ((Handler) ZeusTransformUtils.preCheckCast(handlerProvider.get(), Handler.class, "jaldalix.plugin.common.androidx"))
                .sendMessageDelayed(message, 1000);
    }

    /**
     * Returning false for a handled message lets Handler.handleMessage run afterwards, which does
     * nothing on the plain Handler built here. An unknown what code throws IllegalStateException
     * on the looper thread.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }

        if (msg.what == MSG_HANDLE_DATA) {
            if (msg.obj == null) {
                return false;
            }
            ReportRequest data = (ReportRequest) ZeusTransformUtils.preCheckCast(
                    msg.obj, ReportRequest.class, "jaldalix.plugin.common.androidx");
            Logger.verbose("MsgDispatcher " + data.header);
            boolean handled = false;
            for (PackageHandler handler : handlers) {
                handler = (PackageHandler) ZeusTransformUtils.preCheckCast(
                        handler, PackageHandler.class, "jaldalix.plugin.common.androidx");
                if (handler.handle(data)) {
                    handled = true;
                    Logger.verbose("MsgDispatcher handled by " + handler + data.header);
                    break;
                }
            }

            // Reaching here means every handler returned false, and the request is only logged and
            // dropped.
            if (!handled) {
                Logger.error("no one handle this message: " + data.header);
            }

        } else if (msg.what == MSG_NOTIFY_SYNCLOG) {
            Logger.debug("MsgDispatcher handle notify syncLog " + msg.obj);
            businessListener.submitLog((SyncLogItem)ZeusTransformUtils.preCheckCast(
                    msg.obj, SyncLogItem.class, "jaldalix.plugin.common.androidx"));

        } else if (msg.what == MSG_NOTIFY_BUSINESS) {
            Logger.debug("MsgDispatcher try notify business");
            businessListener.notifySnapshots();
        } else if (msg.what == MSG_REQUEST_PATCH) {
            Logger.debug("MsgDispatcher try patch...");
            // SyncLogHandler queues this through requestPatch after storing a batch of logs, and
            // the boxed syncId is unboxed here.
            patchManager.patch((Long) ZeusTransformUtils.preCheckCast(
                    msg.obj, Long.class, "jaldalix.plugin.common.androidx"));
        } else if (msg.what == MSG_PAYLOAD_EVENT) {
            Logger.debug("MsgDispatcher handle send payload event " + msg.obj);
            // Each queued payload is sent and then followed at once by an undelayed
            // MSG_SEND_PAYLOAD, so a flush comes soon after without waiting the 1000 ms delay of
            // schedulePayloadSend.
            payloadSender.send((OutboundMessage) ZeusTransformUtils.preCheckCast(
                    msg.obj, OutboundMessage.class, "jaldalix.plugin.common.androidx"));
            ((Handler) ZeusTransformUtils.preCheckCast(handlerProvider.get(), Handler.class, "jaldalix.plugin.common.androidx"))
                    .obtainMessage(MSG_SEND_PAYLOAD).sendToTarget();
        } else if (msg.what == MSG_SEND_PAYLOAD) {
            Logger.debug("MsgDispatcher handle send payload event");
            ((Handler) ZeusTransformUtils.preCheckCast(handlerProvider.get(), Handler.class, "jaldalix.plugin.common.androidx"))
                    .removeMessages(MSG_SEND_PAYLOAD);
            payloadSender.flush();
        } else if (msg.what == MSG_SYNC_PENDING_LOGS) {
            // The business id was boxed to a Long by obtainMessage. Only positive values trigger
            // syncPendingLogs.
            long bizId = (long) ZeusTransformUtils.preCheckCast(
                    msg.obj, Long.class, "jaldalix.plugin.common.androidx");
            if (bizId > 0) {
                businessListener.syncPendingLogs(bizId);
            }
        } else {
            throw new IllegalStateException("not support message, what = " + msg.what);
        }
        return false;
    }
}
