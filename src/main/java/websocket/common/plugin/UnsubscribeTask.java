package websocket.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Posted by EventBus2.unsubscribe when it is called off the main thread. run repeats the call on
 * the main thread, after tasks posted earlier to the same handler.
 */
public final class UnsubscribeTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    final EventBus2.Subscriber subscriber;

    UnsubscribeTask(final EventBus2.Subscriber subscriber) {
        this.subscriber = (EventBus2.Subscriber) ZeusTransformUtils.wrapperContextForParams(subscriber, EventBus2.Subscriber.class, "jaldalix.plugin.common.androidx");
    }

    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "1cf8704d03aa37af8ef75e04fc3398ac") != null) {
            return;
        }
        EventBus2.unsubscribe(this.subscriber);
    }
}
