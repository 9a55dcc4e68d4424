/*
 * Turns raw multi-touch events into single-pointer events for the pointer tracker at index 0. It
 * uses the pointer count from the previous call to tell the transitions apart. With one pointer
 * before and after, the event is passed on, either as is or rebuilt. When a second pointer lands,
 * the key under the held pointer is recorded and an UP is synthesized there. When only one pointer
 * remains, a DOWN is synthesized over a different key, plus an UP if that event is a lift. The
 * state is kept across calls, so each event stream needs its own instance.
 */
package com.raltetra.fyngeez.ui;

import android.util.Log;
import android.view.MotionEvent;
import com.raltetra.fyngeez.utils.IntPairs;

public class GestureHandler {
    private static final String logTag = "k";
    /**
     * Starts at 1 so the first event is treated as a single-pointer continuation.
     */
    private int previousPointerCount = 1;
    /**
     * Reused buffer that the tracker fills with its current position, read back through IntPairs.
     */
    private int[] pointerPositions = IntPairs.newPair();
    /**
     * Key under the held pointer, recorded when a second pointer arrives and compared when one is
     * lifted.
     */
    private Key activeKey;

    /**
     * Rebuilds an event at the given point with meta state 0 and feeds it to the tracker.
     */
    private static void dispatchSyntheticEvent(int action, float x, float y, long downTime,
                                               long eventTime, PointerTracker tracker, Keyboard keyboard) {
        MotionEvent syntheticEvent = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        try {
            tracker.onTouchEvent(syntheticEvent.getAction(), (int) syntheticEvent.getX(),
                    (int) syntheticEvent.getY(), syntheticEvent.getEventTime(), syntheticEvent);
        } finally {
            // Runs in finally so the pooled event is returned even if the tracker throws.
            syntheticEvent.recycle();
        }
    }

    public void handleTouch(MotionEvent event, Keyboard keyboard, KeyboardViewBase view) {
        if (event == null || keyboard == null || view == null) {
            view.updatePopup(null, false, null);
            return;
        }
        final int pointerCount = event.getPointerCount();
        // Copy taken before the field is overwritten, so the checks below compare against the
        // previous call's count.
        final int previousPointerCount = this.previousPointerCount;
        this.previousPointerCount = pointerCount;
        // The gesture stays multi-touch (for example 2 then 2): popups close and the event is
        // dropped.
        if (pointerCount > 1 && previousPointerCount > 1) {
            view.updatePopup(null, false, null);
            view.dismissMiniKeyboard(false);
            return;
        }
        PointerTracker tracker = view.getPointerTracker(0);
        int action = event.getActionMasked();
        int pointerIndex = event.getActionIndex();
        long now = event.getEventTime();
        long downTime = event.getDownTime();

        // Any lift or cancel closes the popup and mini keyboard before the transition-specific
        // dispatch below.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_POINTER_UP) {
            view.updatePopup(null, false, null);
            view.dismissMiniKeyboard(false);
        }

        if (previousPointerCount == 1 && pointerCount == 1) {
            // Common gesture.  Emit an ordinary touch event.

            int id = event.getPointerId(pointerIndex);
            // The tracker's own pointer gets the real event with its unmasked action; any other
            // pointer id is rebuilt with the masked action.
            if (id == tracker.pointerId) {
                tracker.onTouchEvent(event.getAction(), (int)event.getX(pointerIndex),
                    (int)event.getY(pointerIndex), event.getEventTime(), event);
            } else {
                dispatchSyntheticEvent(action, event.getX(pointerIndex), event.getY(pointerIndex),
                    downTime, now, tracker, keyboard);
            }
        } else if (previousPointerCount == 1 && pointerCount == 2) {
            // First pointer is held while the second pointer taps a key.
            tracker.getPosition(pointerPositions);
            int x1 = IntPairs.getFirst(pointerPositions);
            int y1 = IntPairs.getSecond(pointerPositions);
            // Remembered so the later 2-to-1 transition can tell whether the remaining pointer
            // moved to another key.
            activeKey = tracker.getKeyAt(x1, y1);
            dispatchSyntheticEvent(MotionEvent.ACTION_UP, x1, y1, downTime, now, tracker, keyboard);
        } else if (previousPointerCount == 2 && pointerCount == 1) {
            final int x = (int)event.getX(pointerIndex);
            final int y = (int)event.getY(pointerIndex);
            final Key key = tracker.getKeyAt(x, y);
            // If the remaining pointer is still over the recorded key, nothing is sent, since that
            // key already got its UP.
            if (activeKey != key) {
                // Finish sliding input.
                view.updatePopup(null, true, tracker);
                dispatchSyntheticEvent(MotionEvent.ACTION_DOWN, x, y, downTime, now, tracker, keyboard);
                // The DOWN alone leaves the key pressed while the pointer stays down; an UP is
                // added only when this event ends the gesture.
                if (action == MotionEvent.ACTION_UP) {
                    dispatchSyntheticEvent(MotionEvent.ACTION_UP, x, y, downTime, now, tracker, keyboard);
                }
            }
        } else {
            // Reached for jumps such as 1 to 3 or 3 to 1 pointers.
            Log.w(logTag, "Unknown touch panel behavior: pointer count is " + pointerCount
                    + " (previously " + previousPointerCount + ")");
        }
    }
}
