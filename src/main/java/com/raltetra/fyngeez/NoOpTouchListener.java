/*
 * Touch listener that consumes every touch event by returning true, so the view's own touch
 * handling does not run.
 */
package com.raltetra.fyngeez;

import android.view.MotionEvent;
import android.view.View;

public class NoOpTouchListener implements View
        .OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
