/*
 * Tracks one modifier key as a three-valued state that the keyboard reads to decide whether
 * releasing the key should undo its effect.
 */
package com.raltetra.fyngeez;

/**
 * State of a modifier key (shift or mode). A modifier becomes momentary when another key is
 * pressed while it is held; releasing a momentary modifier undoes its effect.
 */
public class ModifierKeyState {
    private static final int RELEASING = 0;
    private static final int PRESSING = 1;
    private static final int MOMENTARY = 2;

    private int state;

    public ModifierKeyState() {
        state = RELEASING;
    }

    public void onRelease() {
        // Any release resets the state, so momentary lasts only until the key goes up.
        state = RELEASING;
    }

    /**
     * Another key went down; a held modifier is from now on used as a chord.
     */
    public void onOtherKeyPressed() {
        // Only a held modifier turns momentary; a released one ignores other keys.
        if (state == PRESSING) {
            state = MOMENTARY;
        }
    }

    public boolean isMomentary() {
        return state == MOMENTARY;
    }
}
