package websocket.common.plugin;

/**
 * The V1 dispatcher as its handlers and the client see it: packets in, and work queued on its
 * thread.
 */
public interface MessagePoster extends PackageHandler {
    void scheduleBusinessNotify();

    void postPendingLogSync(long bizId);

    void requestPatch(long syncId);

    void postSyncLog(SyncLogItem item);

    void postPayload(OutboundMessage message);

    void schedulePayloadSend();
}
