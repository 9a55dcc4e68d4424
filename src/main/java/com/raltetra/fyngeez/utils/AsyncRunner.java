/*
 * Wraps one lazily created Handler on the main looper. Both public methods post the task to its
 * queue, so tasks run on the main thread in the order they were posted and never inside the
 * caller's own call.
 */
package com.raltetra.fyngeez.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread after the caller returns.
 */
public final class AsyncRunner {
    /**
     * The handler is created on first use and shared by every caller; getHandler guards it with
     * the class lock.
     */
    private static Handler handler;

    private AsyncRunner() {
    }

    /**
     * The method is synchronized so that two threads asking at once cannot each create a handler.
     */
    private static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Queues the task on the main looper; it runs after the current message, even when called
     * from the main thread.
     */
    public static void run(Runnable task) {
        getHandler().post(task);
    }

    /**
     * Posts UI work from any thread to the main thread.
     */
    public static void post(Runnable task) {
        getHandler().post(task);
    }
}
