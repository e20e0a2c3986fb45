package websocket.common.plugin;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends queued requests one by one on the V2 client's thread through the MessageSender. A pending
 * request that fails to go out is tried again RETRY_MS later; other failed requests are dropped,
 * since the next tick sends fresh ones.
 */
public class TaskSchedulerImpl implements TaskScheduler {
    private static final long RETRY_MS = 30000;
    private final AtomicInteger unsent = new AtomicInteger();
    private final LazyHolder<Handler> handler = new LazyHolder<Handler>() {
        @Override
        protected Handler create(Object... args) {
            return new Handler(PluginRegistry.get(LooperProvider.class).getLooper());
        }
    };

    public TaskSchedulerImpl(Context context, SyncConfig config, ClientDispatcher dispatcher) {
    }

    @Override
    public void apply(Envelope task) {
        unsent.incrementAndGet();
        post(task, 0);
    }

    private void post(final Envelope task, long delay) {
        handler.get().postDelayed(new Runnable() {
            @Override
            public void run() {
                execute(task);
            }
        }, delay);
    }

    private void execute(Envelope task) {
        task.active = true;
        try {
            PluginRegistry.get(MessageSender.class).send(task.payload);
            unsent.decrementAndGet();
        } catch (RuntimeException e) {
            Logger.e("send failed, pending = " + task.pending + ": " + e);
            if (task.pending) {
                post(task, RETRY_MS);
            } else {
                unsent.decrementAndGet();
            }
        } finally {
            task.active = false;
        }
    }

    @Override
    public boolean hasPending() {
        return unsent.get() > 0;
    }
}
