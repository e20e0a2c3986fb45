package websocket.common.plugin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okio.ByteString;

/**
 * A subscribe or unsubscribe request of a topic, completed by the server's receipt for that
 * topic: ResponseCode 0 (or none) is success, anything else fails with ResponseMsg.
 */
public class SubscribeRequest implements MessageMatcher {
    final Topic topic;
    final String action;
    private final ResultCallback<Void> callback;

    public SubscribeRequest(Topic topic, String action, ResultCallback<Void> callback) {
        this.topic = topic;
        this.action = action;
        this.callback = callback;
    }

    @Override
    public boolean matches(SyncMessage message) {
        return topic.name != null && topic.name.equals(message.topic);
    }

    void complete(SyncMessage receipt) {
        ByteString code = receipt.header.infos.get(EventParamKey.ResponseCode.getValue());
        int value = code == null ? 0 : ByteBuffer.wrap(code.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (callback == null) {
            return;
        }
        if (value == 0) {
            callback.onSuccess(null);
        } else {
            ByteString msg = receipt.header.infos.get(EventParamKey.ResponseMsg.getValue());
            callback.onFailure(value, msg == null ? null : msg.utf8());
        }
    }
}
