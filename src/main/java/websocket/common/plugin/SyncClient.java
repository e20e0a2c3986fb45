package websocket.common.plugin;

import com.bytedance.common.wschannel.model.WsPacket;

import java.util.Collection;

/**
 * A sync client: businesses register with it, it is started for a device id, and it takes in the
 * packets the websocket receives.
 */
public interface SyncClient {
    Session registerBusiness(BusinessConfig request);

    Collection<SyncBusiness> getBusinesses();

    void start(String did);

    void onPacket(WsPacket packet);

    void subscribe(Topic topic, ResultCallback<Void> callback);

    void unsubscribe(Topic topic, ResultCallback<Void> callback);
}
