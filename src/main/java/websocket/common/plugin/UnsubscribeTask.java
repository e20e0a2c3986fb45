package websocket.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Posted by EventBus.unsubscribe when it is called off the main thread. run repeats the call on
 * the main thread, after tasks posted earlier to the same handler.
 */
public final class UnsubscribeTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    final EventBus.Subscriber subscriber;

    UnsubscribeTask(final EventBus.Subscriber subscriber) {
        this.subscriber = (EventBus.Subscriber) ZeusTransformUtils.wrapperContextForParams(subscriber, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
    }

    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "1cf8704d03aa37af8ef75e04fc3398ac") != null) {
            return;
        }
        EventBus.unsubscribe(this.subscriber);
    }
}
