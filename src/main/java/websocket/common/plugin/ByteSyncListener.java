package websocket.common.plugin;

/**
 * The app's account side as the sync SDK sees it: it is handed the channels that login (RequestKey),
 * logout (MarkerType) and request-tag events go into, and gives the current token.
 */
public interface ByteSyncListener {
    void onLogin(EventBus2.Subscriber<RequestKey> channel);

    void onLogout(EventBus2.Subscriber<MarkerType> channel);

    String getToken();

    void onRequestTag(EventBus2.Subscriber<RequestTag> channel);
}
