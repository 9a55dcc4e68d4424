/*
 * maxPoints, fixed at 512, is BatchRecorder's buffer capacity and the count at which its trail
 * restarts.
 */
package com.raltetra.fyngeez.gesture;

import android.content.res.TypedArray;

/**
 * Limits of the recorded gesture trail: how many points are kept.
 */
public class BatchSettings {
    /** Most trail points kept. */
    public final int maxPoints = 512;

    public BatchSettings(TypedArray attrs) {
    }
}
