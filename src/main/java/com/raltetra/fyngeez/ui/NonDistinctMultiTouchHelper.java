/*
 * A GestureHandler subclass whose only addition is an entry point that passes the event, the
 * keyboard and the view unchanged to handleTouch.
 */
package com.raltetra.fyngeez.ui;

import android.view.MotionEvent;

/**
 * Touch path for screens without distinct multitouch: every event goes through
 * GestureHandler.handleTouch, which drives tracker 0 alone and turns second-finger taps into
 * synthetic events.
 */
public class NonDistinctMultiTouchHelper extends GestureHandler {

    /**
     * The class keeps no state of its own.
     */
    public void processMotionEvent(MotionEvent event, Keyboard keyboard, KeyboardViewBase view) {
        handleTouch(event, keyboard, view);
    }
}
