/*
 * Follows one pointer from down to up and decides whether its stroke becomes a gesture. onDown
 * resets the point buffers. Each addPoint grows the raw buffer and the running path length, and
 * after enough movement it also grows the sampled buffer. The owner then calls mayStartBatch
 * against thresholds that shrink over time, updateBatch while the gesture runs, and mayEndBatch
 * when a pointer goes up. One instance is reused for every stroke of its pointer.
 */
package com.raltetra.fyngeez.gesture;

import com.raltetra.fyngeez.utils.PointBuffer;

/**
 * Collects the points of one pointer and decides when its movement is a gesture (a swipe across
 * letters) rather than a tap: the stroke must last and travel far enough, with thresholds that
 * start high right after the down and decay over time. Distances are measured in key widths.
 */
public class BatchInput {

    public interface BatchListener {
        void onCancel();

        void onFinish();

        void onBatchStart(PointBuffer points, long downTime);

        void onBatchEnd(PointBuffer rawPoints, PointBuffer sampledPoints, long downTime);
    }

    private final int pointerId;
    private final PointerSettings settings;
    /** Every point given to addPoint. */
    private final PointBuffer rawPoints;
    /** Points at least the sampling distance apart, for recognition. */
    private final PointBuffer sampledPoints;

    private int keyWidth;
    private int scale = 1;
    private long downTime;
    private long lastUpdateTime;
    private boolean afterFastTyping;
    private boolean multiPointer;
    private boolean started;
    private int lastX;
    private int lastY;
    private int lastSampledX;
    private int lastSampledY;
    private float strokeLength;
    private int lastElapsed;

    public BatchInput(int pointerId, PointerSettings settings) {
        this.pointerId = pointerId;
        this.settings = settings;
        this.rawPoints = new PointBuffer(256);
        this.sampledPoints = new PointBuffer(128);
    }

    /**
     * The threshold is the key width in pixels; a scale of zero or less counts as 1.
     */
    public void setThresholdAndScale(int threshold, int scale) {
        // Scale is stored first so that setThreshold uses the new value. Threshold 90 with scale 2
        // gives a key width of 180; threshold 0 with scale 0 gives 1.
        this.scale = scale > 0 ? scale : 1;
        setThreshold(threshold);
    }

    public void setThreshold(int threshold) {
        this.keyWidth = Math.max(threshold, 1) * scale;
    }

    public void onDown(int x, int y, long time, long lastKeyTime, int pointerCount) {
        rawPoints.reset();
        sampledPoints.reset();
        downTime = time;
        lastUpdateTime = time;
        started = false;
        strokeLength = 0;
        lastElapsed = 0;
        multiPointer = pointerCount > 1;
        // A negative lastKeyTime means there was no earlier key. Example with the defaults: a key
        // at 1000 ms and a down at 1200 ms give 200 < 350, so this stroke can never start a
        // gesture.
        afterFastTyping = lastKeyTime >= 0 && time - lastKeyTime < settings.staticTimeThresholdAfterFastTyping;
        lastX = lastSampledX = x;
        lastY = lastSampledY = y;
        // The down point enters both buffers at elapsed 0, so mayStartBatch needs at least one
        // later point.
        rawPoints.addPoint(x, y, pointerId, 0);
        sampledPoints.addPoint(x, y, pointerId, 0);
    }

    public int getElapsedTime(long time) {
        return (int) (time - downTime);
    }

    /**
     * Adds one point. Returns false when the stroke cannot be a gesture any more (too many points,
     * or time running backwards), which cancels it.
     */
    public boolean addPoint(int x, int y, long time, boolean isMove, BatchListener listener) {
        int elapsed = getElapsedTime(time);
        if (elapsed < 0 || rawPoints.getCount() >= settings.maxPoints) {
            return false;
        }
        // This is the path length over every raw point, not the distance from the down, so a
        // zigzag counts in full.
        strokeLength += (float) Math.hypot(x - lastX, y - lastY);
        lastElapsed = elapsed;
        lastX = x;
        lastY = y;
        rawPoints.addPoint(x, y, pointerId, elapsed);
        float minDistance = settings.samplingMinimumDistance * keyWidth;
        // Measured from the last sampled point, so small moves add up to a sample; the default
        // 0.16 with a 100 px key width gives 16 px.
        if (Math.hypot(x - lastSampledX, y - lastSampledY) >= minDistance) {
            lastSampledX = x;
            lastSampledY = y;
            sampledPoints.addPoint(x, y, pointerId, elapsed);
        }
        return true;
    }

    private float decay(long elapsed, float from, float to) {
        if (elapsed >= settings.dynamicThresholdDecayDuration) {
            return to;
        }
        // A straight line from 'from' to 'to'. With the defaults, the time threshold at 225 ms is
        // 300 - 280 * 225 / 450 = 160.
        return from - (from - to) * elapsed / settings.dynamicThresholdDecayDuration;
    }

    /**
     * Starts the gesture once the stroke has lasted and travelled past the current thresholds.
     * Never after fast typing or with more than one pointer down.
     */
    public boolean mayStartBatch(BatchListener listener) {
        if (started || afterFastTyping || multiPointer || rawPoints.getCount() < 2) {
            return false;
        }
        long elapsed = lastElapsed;
        float timeThreshold = decay(elapsed, settings.dynamicTimeThresholdFrom, settings.dynamicTimeThresholdTo);
        float distanceThreshold = decay(elapsed, settings.dynamicDistanceThresholdFrom, settings.dynamicDistanceThresholdTo) * keyWidth;
        // Elapsed rises while the time threshold falls. With the defaults they meet near 185 ms,
        // when the distance threshold is about 3.7 key widths.
        if (elapsed < timeThreshold || strokeLength < distanceThreshold) {
            return false;
        }
        started = true;
        // The update interval is timed from the last point, so the first updateBatch passes only
        // once updateInterval ms have gone by since that point.
        lastUpdateTime = downTime + elapsed;
        if (listener != null) {
            listener.onBatchStart(sampledPoints, downTime);
        }
        return true;
    }

    /**
     * Passes the points gathered so far to the listener at most once per update interval while
     * the gesture runs.
     */
    public void updateBatch(long time, BatchListener listener) {
        if (!started || time - lastUpdateTime < settings.updateInterval) {
            return;
        }
        lastUpdateTime = time;
        if (listener != null) {
            // Uses the same callback and the same sampledPoints buffer as at the start, now
            // holding more points.
            listener.onBatchStart(sampledPoints, downTime);
        }
    }

    /**
     * Ends the gesture when the last pointer goes up: the listener gets every point and the
     * sampled ones, then onFinish. Returns true when the gesture ended.
     */
    public boolean mayEndBatch(long time, int pointerCount, BatchListener listener) {
        if (!started) {
            if (listener != null) {
                listener.onCancel();
            }
            return true;
        }
        if (pointerCount > 1) {
            return false;
        }
        started = false;
        if (listener != null) {
            // Buffers are passed by reference and onDown resets them, so a listener must copy any
            // points it keeps past the next down.
            listener.onBatchEnd(rawPoints, sampledPoints, downTime);
            listener.onFinish();
        }
        return true;
    }
}
