/*
 * Runs each submitted task on one shared cached thread pool, which starts threads as needed and
 * reuses idle ones.
 */
package com.raltetra.fyngeez.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class BackgroundExecutor {
    static final Executor executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
