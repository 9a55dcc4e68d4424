/*
 * Holds the shift key state as one of three int constants; lock and reset change it and isLocked
 * reads it.
 */
package com.raltetra.fyngeez;

public class ShiftState {
    private static final int UNSHIFTED = 0;
    private static final int PRESSED = 1;
    private static final int LOCKED = 2;

    private int state = UNSHIFTED;
    public boolean isLocked() { return state == LOCKED; }
    public void lock() { state = LOCKED; }
    public void reset() { state = UNSHIFTED; }
}
