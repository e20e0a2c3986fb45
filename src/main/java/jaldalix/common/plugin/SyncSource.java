package jaldalix.common.plugin;

import websocket.common.plugin.EventBus;
import websocket.common.plugin.MarkerType;
import websocket.common.plugin.RequestKey;
import websocket.common.plugin.RequestTag;

/**
 * The account source: login (RequestKey), logout (MarkerType) and request-tag events, and the
 * current user version.
 */
public interface SyncSource {
    void subscribeRequestTag(EventBus.Subscriber<RequestTag> subscriber);

    void subscribeRequestKey(EventBus.Subscriber<RequestKey> subscriber);

    void subscribeMarkerType(EventBus.Subscriber<MarkerType> subscriber);

    String getVersion();
}
