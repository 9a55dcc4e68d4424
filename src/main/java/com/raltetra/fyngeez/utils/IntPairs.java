/*
 * Stores a pair as a two-element int array, first at index 0 and second at index 1; copy
 * overwrites both slots of to with those of from.
 */
package com.raltetra.fyngeez.utils;

public final class IntPairs {

    public static int[] newPair() {
        return new int[2];
    }

    public static int getFirst(int[] pair) {
        return pair[0];
    }

    public static int getSecond(int[] pair) {
        return pair[1];
    }

    public static void copy(int[] to, int[] from) {
        to[0] = from[0];
        to[1] = from[1];
    }
}
