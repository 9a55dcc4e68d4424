/*
 * Reads the gesture thresholds from a TypedArray once, in the constructor, into final fields that
 * BatchInput reads on every point. Each value falls back to a default when its attribute is
 * absent, and the three distance values arrive as whole percentages that are divided by 100.
 */
package com.raltetra.fyngeez.gesture;

import android.content.res.TypedArray;

import com.raltetra.fyngeez.R;

/**
 * Thresholds that decide when a moving pointer becomes a gesture, read from the keyboard view's
 * attributes. Distances are percentages of the key width, so they scale with the keyboard.
 */
public class PointerSettings {
    /** A down this soon after the previous key counts as fast typing and cannot start a gesture. */
    public final int staticTimeThresholdAfterFastTyping;
    /** Time (ms) and distance (key widths) a gesture needs right after the down ... */
    public final int dynamicTimeThresholdFrom;
    public final float dynamicDistanceThresholdFrom;
    /** ... decaying to these after dynamicThresholdDecayDuration ms. */
    public final int dynamicTimeThresholdTo;
    public final float dynamicDistanceThresholdTo;
    public final int dynamicThresholdDecayDuration;
    /** Points closer than this (key widths) to the previous sampled one are not sampled. */
    public final float samplingMinimumDistance;
    /** Least time between two batch updates, in ms. */
    public final int updateInterval;
    /** Most points one gesture may hold; a longer stroke is given up. */
    public final int maxPoints = 4096;

    public PointerSettings(TypedArray attrs) {
        staticTimeThresholdAfterFastTyping = attrs.getInt(R.styleable.FGKeyboardView_gestureStaticTimeThreshold, 350);
        // Clamped to at least 1 because BatchInput.decay divides by this duration; with 1, the
        // thresholds drop to their To values after the first millisecond.
        dynamicThresholdDecayDuration = Math.max(1, attrs.getInt(R.styleable.FGKeyboardView_gestureDecayDuration, 450));
        dynamicTimeThresholdFrom = attrs.getInt(R.styleable.FGKeyboardView_gestureTimeThresholdFrom, 300);
        dynamicTimeThresholdTo = attrs.getInt(R.styleable.FGKeyboardView_gestureTimeThresholdTo, 20);
        // Example: the default 600 becomes 6.0 key widths, 35 becomes 0.35, and 16 becomes 0.16.
        dynamicDistanceThresholdFrom = attrs.getInt(R.styleable.FGKeyboardView_gestureDistanceThresholdFrom, 600) / 100.0f;
        dynamicDistanceThresholdTo = attrs.getInt(R.styleable.FGKeyboardView_gestureDistanceThresholdTo, 35) / 100.0f;
        samplingMinimumDistance = attrs.getInt(R.styleable.FGKeyboardView_gestureSamplingMinDistance, 16) / 100.0f;
        updateInterval = attrs.getInt(R.styleable.FGKeyboardView_gestureBatchInterval, 100);
    }
}
