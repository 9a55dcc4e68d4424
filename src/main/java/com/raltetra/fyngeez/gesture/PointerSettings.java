package com.raltetra.fyngeez.gesture;

import android.content.res.TypedArray;

/**
 * Thresholds that decide when a moving pointer becomes a gesture. Distances are fractions of the
 * key width, so they scale with the keyboard.
 */
public class PointerSettings {
    /** A down this soon after the previous key counts as fast typing and cannot start a gesture. */
    public final int staticTimeThresholdAfterFastTyping = 350;
    /** Time and distance a gesture needs right after the down ... */
    public final int dynamicTimeThresholdFrom = 300;
    public final float dynamicDistanceThresholdFrom = 6.0f;
    /** ... decaying to these after dynamicThresholdDecayDuration ms. */
    public final int dynamicTimeThresholdTo = 20;
    public final float dynamicDistanceThresholdTo = 0.35f;
    public final int dynamicThresholdDecayDuration = 450;
    /** Points closer than this to the previous one are not sampled. */
    public final float samplingMinimumDistance = 1.0f / 6.0f;
    /** Most points one gesture may hold; a longer stroke is given up. */
    public final int maxPoints = 4096;
    /** Least time between two batch updates, in ms. */
    public final int updateInterval = 100;

    public PointerSettings(TypedArray attrs) {
    }
}
