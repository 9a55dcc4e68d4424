/*
 * Runs an operation and, when it throws OutOfMemoryError, retries it after a one-second pause,
 * calling System.gc on every second failure. The single shared instance holds the retry counter,
 * which runWithRetry resets at the start of each call.
 */
package com.raltetra.fyngeez.utils;

import android.util.Log;

public class OutOfMemoryRetrier {
    private static final OutOfMemoryRetrier instance = new OutOfMemoryRetrier();
    private int retryCount = 0;

    public static OutOfMemoryRetrier getInstance() {
        return instance;
    }

    private void resetRetries() {
        retryCount = 0;
    }

    /**
     * Allows a retry while retryCount is 0 through 5, so an always-failing operation runs seven
     * times; GC is requested at counts 0, 2, 4 and 6, the last being the refusal. An interrupted
     * sleep also stops retrying.
     */
    private boolean waitAndRetry(String tag, Throwable error) {
        if (this.retryCount % 2 == 0) {
            System.gc();
        }
        if (this.retryCount > 5) {
            return false;
        }
        this.retryCount++;
        try {
            Thread.sleep(1000L);
            return true;
        } catch (InterruptedException e) {
            Log.e(tag, "Sleep was interrupted.");
            return false;
        }
    }

    /**
     * Returns true on the first success; once retrying is refused it rethrows the last error if
     * rethrow is set, and otherwise returns false.
     */
    public boolean runWithRetry(String tag, MemoryOperation operation, boolean rethrow) {
        resetRetries();
        boolean retry = true;
        while (retry) {
            try {
                operation.perform();
                return true;
            } catch (OutOfMemoryError e) {
                Log.w(tag, "WOW! No memory for operation... I'll try to release some.");
                retry = waitAndRetry(tag, e);
                if (!retry && rethrow) {
                    throw e;
                }
            }
        }
        return false;
    }

    public interface MemoryOperation {
        void perform();
    }
}
