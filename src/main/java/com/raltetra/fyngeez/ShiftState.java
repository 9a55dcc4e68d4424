package com.raltetra.fyngeez;

public class ShiftState {
    private static final int UNSHIFTED = 0;
    private static final int PRESSED = 1;
    private static final int LOCKED = 2;

    private int state = UNSHIFTED;
    public boolean isLocked() { return state == LOCKED; }
    /**
     * Only a pressed state can become locked; from any other state this does nothing.
     */
    public void lock() { if (state == PRESSED) state = LOCKED; }
    public void reset() { state = UNSHIFTED; }
}
