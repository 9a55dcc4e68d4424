/*
 * Forwards each task unchanged to AsyncRunner.post and keeps no state of its own.
 */
package com.raltetra.fyngeez.utils;

/**
 * Counterpart of {@link BackgroundExecutor}: runs a task on the main thread. Background work
 * uses it to hand its result to the views.
 */
public abstract class MainThreadExecutor {
    public static void execute(Runnable runnable) {
        AsyncRunner.post(runnable);
    }
}
