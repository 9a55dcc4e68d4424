/*
 * Abstract base that holds the current layout, its key array, coordinate offsets and the distance
 * threshold that subclasses use for key lookup. setKeyboard swaps the layout and key array
 * together, and the offsets shift touch coordinates before any distance test.
 */
package com.raltetra.fyngeez.ui;

import java.util.Arrays;

public abstract class Keyboard {
    private int offsetY;
    private int offsetX;
    protected int threshold;
    private Key[] keys;
    private final int[] candidateIndices;
    protected KeyboardLayout keyboard;
    private Key currentKey;

    protected Keyboard() {
        keys = new Key[0];
        // Calls the abstract candidateCount during construction, before the subclass's own fields
        // are set.
        candidateIndices = new int[candidateCount()];
    }

    public Key[] getKeys() {
        return keys;
    }

    protected float adjustX(float x) {
        return x + offsetX;
    }

    protected float adjustY(float y) {
        return y + offsetY;
    }

    protected abstract int candidateCount();

    /**
     * Marks every candidate index unused with -1 and hands back a fresh 12-slot array.
     */
    public int[] prepareCandidates() {
        Arrays.fill(candidateIndices, -1);
        return new int[12];
    }

    public Key[] setKeyboard(KeyboardLayout layout, Key key) {
        currentKey = key;
        keyboard = layout;
        // A null layout leaves an empty array, so getKeys never returns null.
        if (layout==null) {
            keys = new Key[0];
        } else {
            keys = layout.getKeys();
        }
        return keys;
    }

    public abstract int findNearestKey(float x, float y, int[] nearest);
    public abstract int findKeyAt(int x, int y, int[] nearest, boolean emergency);

}
