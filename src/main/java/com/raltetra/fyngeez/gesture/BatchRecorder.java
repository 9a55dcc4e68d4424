/*
 * Keeps one trail buffer of at most BatchSettings.maxPoints points. Each addDownPoint clears it
 * and increments strokeId, which then tags every following point.
 */
package com.raltetra.fyngeez.gesture;

import com.raltetra.fyngeez.utils.PointBuffer;

/**
 * Records the finger trail of a gesture, point by point, with times relative to the down. A down
 * starts a new trail; a full trail starts over from the newest point.
 */
public class BatchRecorder {
    private final BatchSettings settings;
    private final PointBuffer trail;
    private int strokeId;

    public BatchRecorder(BatchSettings settings) {
        this.settings = settings;
        this.trail = new PointBuffer(settings.maxPoints);
    }

    public void addDownPoint(int x, int y, int elapsedTime) {
        trail.reset();
        strokeId++;
        trail.addPoint(x, y, strokeId, elapsedTime);
    }

    public void addMovePoint(int x, int y, int elapsedTime) {
        // When the trail is full it is cleared, so the move point becomes its first entry; with
        // the 512 limit, the 513th point starts a fresh trail.
        if (trail.getCount() >= settings.maxPoints) {
            trail.reset();
        }
        trail.addPoint(x, y, strokeId, elapsedTime);
    }
}
