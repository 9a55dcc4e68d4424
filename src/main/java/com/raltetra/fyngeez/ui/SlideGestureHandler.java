/*
 * A thin KeyDetector subclass. The constructor hands the slide allowance to the base class, and
 * buildKeys loads a layout's keys into the detector through setKeyboard.
 */
package com.raltetra.fyngeez.ui;

/**
 * Key detector used by the keyboard view and its pointer trackers; the slide allowance is the hit
 * radius around each key.
 */
public class SlideGestureHandler extends KeyDetector {

    public SlideGestureHandler(float slideAllowance) {
        super(slideAllowance);
    }

    /**
     * Takes the layout's keys as the keys to search and returns them. The flags are the layout
     * type and do not change the search.
     */
    public Key[] buildKeys(KeyboardLayout layout, int flags) {
        // buildKeys must be called again whenever the layout changes.
        return setKeyboard(layout, null);
    }
}
