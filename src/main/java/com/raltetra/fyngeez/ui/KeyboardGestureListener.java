/*
 * Declares one no-argument callback, onRepeat.
 */
package com.raltetra.fyngeez.ui;

public interface KeyboardGestureListener {
    void onRepeat();
}
