/*
 * Keeps a static publish/subscribe registry in which subscribers are grouped by the event type
 * they declare, and each event is handed to the subscribers registered for its exact runtime
 * class. Changes to the registry and delivery of events happen only on the main thread: a call
 * made from another thread is posted to mainHandler as a SubscribeTask, an UnsubscribeTask or a
 * Runnable, which repeats the call there. A subscription tied to a LifecycleOwner gets an
 * UnsubscribeOnDestroy observer, which removes it from the same set when the owner is destroyed.
 */
package websocket.common.plugin;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Shared placeholder value that lets each inner map act as a set, since ConcurrentHashMap does
     * not accept null values.
     */
    private static final Object PRESENT = new Object();
    /**
     * Maps an event type to its set of subscribers; UnsubscribeOnDestroy also removes entries from
     * it.
     */
    final static ConcurrentHashMap<Type, ConcurrentHashMap<Subscriber, Object>> subscribersByType = new ConcurrentHashMap<>();

    /**
     * Tasks posted here run on the main thread in the order they were posted.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The event type is read from the type argument of the first interface that the implementing
     * class declares, so a class implementing Subscriber<String> is registered under String.
     */
    public interface Subscriber<T> {
        void onEvent(T t);
    }

    // Subscribes without binding to any lifecycle
    public static <EVENT> void subscribeGlobal(Subscriber<EVENT> subscriber) {
        // When the patch hook returns a result, the method returns without doing anything.
        if (PatchProxy.proxy(new Object[]{subscriber}, null, changeQuickRedirect, true, "27cb26727b73330a74116a599750ab79") != null) {
            return;
        }
        // A null owner means no observer is attached, so the subscription lasts until unsubscribe
        // is called.
        subscribe(null, (Subscriber) ZeusTransformUtils.wrapperContextForParams(subscriber, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx"));
    }

    public static <EVENT> void subscribe(LifecycleOwner owner, Subscriber<EVENT> subscriber) {
        if (PatchProxy.proxy(new Object[]{owner, subscriber}, null, changeQuickRedirect, true, "28b58a5ac5ce9d28d51372a13de9d8ee") != null) {
            return;
        }
        LifecycleOwner wrappedOwner = (LifecycleOwner) ZeusTransformUtils.wrapperContextForParams(owner, LifecycleOwner.class, "jaldalix.plugin.common.androidx");
        Subscriber wrappedSubscriber = (Subscriber) ZeusTransformUtils.wrapperContextForParams(subscriber, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
        if (wrappedSubscriber == null) {
            return;
        }
        // The registration happens later on the main thread, so an event delivered before that
        // task runs does not reach this subscriber.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new SubscribeTask(wrappedOwner, wrappedSubscriber));
            return;
        }

        // The event type is the generic argument of the subscriber's first interface
        ParameterizedType type = (ParameterizedType) ZeusTransformUtils.preCheckCast(wrappedSubscriber.getClass().getGenericInterfaces()[0], ParameterizedType.class, "jaldalix.plugin.common.androidx");
        Type eventType = type.getActualTypeArguments()[0];

        ConcurrentHashMap<Subscriber, Object> subscribers = (ConcurrentHashMap<Subscriber, Object>) ZeusTransformUtils.preCheckCast(subscribersByType.get(eventType), ConcurrentHashMap.class, "jaldalix.plugin.common.androidx");
        // The first subscriber for a type creates the set; later subscribers for that type join
        // it.
        if (subscribers == null) {
            subscribers = new ConcurrentHashMap<>();
            subscribersByType.put(eventType, subscribers);
        }
        // Adding the same subscriber again leaves a single entry, so it still receives each event
        // once.
        subscribers.put(wrappedSubscriber, PRESENT);
        if (wrappedOwner != null) {
            // The observer keeps this set instance, which lets it remove the matching entry only
            // while that entry still points to this set.
            wrappedOwner.getLifecycle().addObserver(new UnsubscribeOnDestroy(subscribers, wrappedSubscriber, eventType));
        }
    }

    /**
     * The key is derived in the same way as in subscribe, so removal finds the set the subscriber
     * was added to.
     */
    public static <EVENT> void unsubscribe(Subscriber<EVENT> subscriber) {
        if (PatchProxy.proxy(new Object[]{subscriber}, null, changeQuickRedirect, true, "7cb5c55f9dafcef49a0ab17dc34134b3") != null) {
            return;
        }
        Subscriber wrappedSubscriber = (Subscriber) ZeusTransformUtils.wrapperContextForParams(subscriber, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
        if (wrappedSubscriber == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new UnsubscribeTask(wrappedSubscriber));
            return;
        }

        ParameterizedType type = (ParameterizedType) ZeusTransformUtils.preCheckCast(wrappedSubscriber.getClass().getGenericInterfaces()[0], ParameterizedType.class, "jaldalix.plugin.common.androidx");
        Type eventType = type.getActualTypeArguments()[0];

        ConcurrentHashMap<Subscriber, Object> subscribers = (ConcurrentHashMap<Subscriber, Object>) ZeusTransformUtils.preCheckCast(subscribersByType.get(eventType), ConcurrentHashMap.class, "jaldalix.plugin.common.androidx");
        if (subscribers != null) {
            subscribers.remove(wrappedSubscriber);
            // Removing an empty set means a later subscribe creates a new set instance for that
            // type.
            if (subscribers.isEmpty()) {
                subscribersByType.remove(eventType);
            }
        }
    }

    /**
     * The event must not be null, because its class is used as the lookup key, and a
     * Subscriber<Object> does not receive a String event.
     */
    public static <Event> void post(final Event event) {
        if (PatchProxy.proxy(new Object[]{event}, null, changeQuickRedirect, true, "be603dbe443a8ffb7bfd189ee89dbaea") != null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The same event object is delivered later on the main thread, after post has already
            // returned to the caller.
            mainHandler.post(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "0c80b85f9a12fa18ef86c0799acc3d9c") != null) {
                        return;
                    }
                    post(event);
                }
            });
            return;
        }
        ConcurrentHashMap<Subscriber, Object> subscribers = (ConcurrentHashMap<Subscriber, Object>) ZeusTransformUtils.preCheckCast(subscribersByType.get(event.getClass()), ConcurrentHashMap.class, "jaldalix.plugin.common.androidx");
        if (subscribers != null) {
            // The key set view is weakly consistent, so a subscriber that unsubscribes inside
            // onEvent does not break the loop.
            for (Object o : subscribers.keySet()) {
                Subscriber subscriber = (Subscriber) ZeusTransformUtils.preCheckCast(o, EventBus.Subscriber.class, "jaldalix.plugin.common.androidx");
                if (subscriber != null) {
                    subscriber.onEvent(event);
                }
            }
        }
    }
}
