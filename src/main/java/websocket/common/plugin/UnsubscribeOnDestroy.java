package websocket.common.plugin;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lifecycle observer that removes one subscriber when its owner is destroyed.
 */
public final class UnsubscribeOnDestroy implements LifecycleObserver {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * This is the inner set that was looked up or created when the subscriber was added.
     */
    final ConcurrentHashMap subscribers;
    final EventBus.Subscriber subscriber;
    final Type type;

    UnsubscribeOnDestroy(final ConcurrentHashMap subscribers, final EventBus.Subscriber subscriber, final Type type) {
        this.subscriber = (EventBus.Subscriber) ZeusTransformUtils.wrapperContextForParams(subscriber, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
        this.type = (Type) ZeusTransformUtils.wrapperContextForParams(type, Type.class, "jaldalix.plugin.common.androidx");
        this.subscribers = subscribers;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "39e275a56ce1d5a46b699c5329e6e6c5") != null) {
            return;
        }
        subscribers.remove(subscriber);
        // As in unsubscribe, the type entry is dropped once its set is empty, but only while it
        // still maps to this set (unsubscribe may have replaced it with a new one).
        if (subscribers.isEmpty()) {
            EventBus.subscribersByType.remove(type, subscribers);
        }
    }
}
