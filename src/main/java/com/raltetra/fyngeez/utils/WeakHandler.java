/*
 * Android Handler that holds its owner weakly, so queued messages do not keep the owner alive;
 * getOwner returns null once the owner is collected, and a null owner is rejected at construction.
 * The one-argument constructor binds to the calling thread's Looper.
 */
package com.raltetra.fyngeez.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public WeakHandler(T ownerInstance) {
        this(ownerInstance, Looper.myLooper());
    }

    public T getOwner() {
        return owner.get();
    }

    public WeakHandler(T ownerInstance, Looper looper) {
        super(looper);
        if (ownerInstance == null) {
            throw new NullPointerException("ownerInstance is null");
        }
        this.owner = new WeakReference<>(ownerInstance);
    }
}
