package websocket.common.plugin;

import androidx.lifecycle.LifecycleOwner;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Posted by EventBus.subscribe when it is called off the main thread. run calls subscribe again
 * on the main thread, which then takes the normal path and may attach the lifecycle observer.
 */
public final class SubscribeTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    final LifecycleOwner owner;
    final EventBus.Subscriber subscriber;

    SubscribeTask(final LifecycleOwner owner, final EventBus.Subscriber subscriber) {
        this.owner = (LifecycleOwner) ZeusTransformUtils.wrapperContextForParams(owner, LifecycleOwner.class, "jaldalix.plugin.common.androidx");
        this.subscriber = (EventBus.Subscriber) ZeusTransformUtils.wrapperContextForParams(subscriber, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
    }

    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "00d479dc62d4ed108ce4bcb76f18d5b0") != null) {
            return;
        }
        EventBus.subscribe(this.owner, this.subscriber);
    }
}
