/*
 * Three boolean switches, all false after construction. Each setter stores its value directly,
 * with no checks or notification, so a reader of isGestureInputEnabled sees the most recent value
 * set.
 */
package com.raltetra.fyngeez.gesture;

/**
 * Switches for gesture typing: whether swipes are read as words, and whether the gesture preview
 * and the finger trail are drawn.
 */
public class GestureState {
    private boolean gestureInputEnabled;
    private boolean gesturePreviewEnabled;
    private boolean gestureTrailEnabled;

    public GestureState() {
    }

    public boolean isGestureInputEnabled() {
        return gestureInputEnabled;
    }

    public void setGestureInputEnabled(boolean enabled) {
        gestureInputEnabled = enabled;
    }

    public void setGesturePreviewEnabled(boolean enabled) {
        gesturePreviewEnabled = enabled;
    }

    public void setGestureTrailEnabled(boolean enabled) {
        gestureTrailEnabled = enabled;
    }
}
