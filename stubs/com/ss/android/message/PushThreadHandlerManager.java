/*
 * Stand-in for the push library's shared worker thread: one "PushThreadHandler" thread, started on
 * first use, whose handler others borrow to post runnables.
 */
package com.ss.android.message;

import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;

public class PushThreadHandlerManager implements WeakHandler.IHandler {
    private static final PushThreadHandlerManager INSTANCE = new PushThreadHandlerManager();
    private WeakHandler handler;

    public static PushThreadHandlerManager inst() {
        return INSTANCE;
    }

    public synchronized WeakHandler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("PushThreadHandler");
            thread.start();
            handler = new WeakHandler(thread.getLooper(), this);
        }
        return handler;
    }

    /** Borrowers post runnables only; plain messages have no meaning here. */
    @Override
    public void handleMsg(Message msg) {
    }
}
