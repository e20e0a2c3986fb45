package websocket.common.plugin;

/**
 * The app's account side as the sync SDK sees it: it is handed the channels that login (RequestKey),
 * logout (MarkerType) and request-tag events go into, and gives the current token.
 */
public interface ByteSyncListener {
    void onLogin(EventBus.Subscriber<RequestKey> channel);

    void onLogout(EventBus.Subscriber<MarkerType> channel);

    String getToken();

    void onRequestTag(EventBus.Subscriber<RequestTag> channel);
}
