package websocket.common.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jaldalix.common.plugin.SyncRequestSenderImpl;

/**
 * Sends topic subscriptions and keeps each request until the server's receipt for its topic
 * arrives; requests of one topic complete in the order they were sent.
 */
public class SubscriptionManager implements Plugin {
    private final List<SubscribeRequest> waiting = new CopyOnWriteArrayList<>();

    public void subscribe(Topic topic, SubscribeRequest request) {
        send(Ctrl.Subscribe, topic, request);
    }

    public void unsubscribe(Topic topic, SubscribeRequest request) {
        send(Ctrl.Unsubscribe, topic, request);
    }

    private void send(Ctrl ctrl, Topic topic, SubscribeRequest request) {
        Logger.d(request.action + " topic " + topic.name);
        waiting.add(request);
        SyncRequestSenderImpl.submit(SyncRequestSenderImpl.request(ctrl, null).setTopic(topic.name).build(), true);
    }

    void onReceipt(SyncMessage receipt) {
        for (SubscribeRequest request : waiting) {
            if (request.matches(receipt) && waiting.remove(request)) {
                request.complete(receipt);
                return;
            }
        }
    }
}
