/*
 * Carries one business's V1 session by handing each call to a shared collaborator. Uploads go to
 * the payload listener, and queries go to the sync dispatcher. Unregistering removes the business
 * id from the session manager.
 */
package websocket.common.plugin;

/**
 * The session of one business on the V1 client.
 */
public class SessionV1 implements Session {
    private final long bizId;
    private final SessionManager sessions;
    private final SyncDispatcher dispatcher;
    private final PayloadListener payloadListener;

    public SessionV1(Long bizId, SessionManager sessions, SyncDispatcher dispatcher, PayloadListener payloadListener) {
        // Unboxing the Long means a null business id throws here.
        this.bizId = bizId;
        this.sessions = sessions;
        this.dispatcher = dispatcher;
        this.payloadListener = payloadListener;
    }

    @Override
    public void sendPayload(long sequenceId, byte[] content) {
        payloadListener.onPayload(sequenceId, content);
    }

    @Override
    public SettingsHolder.SettingsPacket queryDeviceData(long syncId) {
        return dispatcher.queryDeviceData(syncId);
    }

    @Override
    public SettingsHolder.SettingsPacket queryUserData(long syncId, String version) {
        return dispatcher.queryUserData(syncId, version);
    }

    @Override
    public void unregister() {
        // Removes by business id, so the entry for this id is removed whichever session object
        // registered it.
        sessions.remove(bizId);
    }
}
