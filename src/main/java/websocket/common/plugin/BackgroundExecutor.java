package websocket.common.plugin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool that runs work off the caller's thread, and the one delivery thread that tells
 * listeners one log at a time, in the order the logs were handed over.
 */
public final class BackgroundExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final ExecutorService DELIVERY = Executors.newSingleThreadExecutor();

    private BackgroundExecutor() {
    }

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    public static void deliver(Runnable task) {
        DELIVERY.execute(task);
    }
}
