/*
 * Keeps primitive ints in an array that grows on demand, with length marking how many leading
 * slots are in use; slots past it may hold stale values. add, append and fill all go through
 * ensureCapacity, so growth is handled in one place. getPrimitiveArray hands out the live backing
 * array: writes through it show in the list, but after the list grows the caller still holds the
 * old array.
 */
package com.raltetra.fyngeez.utils;

import java.util.Arrays;

/**
 * A growable list of primitive ints. The backing array may be longer than {@link #getLength()}.
 */
public final class IntArrayList {
    private int[] array;
    private int length;

    public IntArrayList(int capacity) {
        reset(capacity);
    }

    public int getLength() {
        return length;
    }

    public void add(int value) {
        ensureCapacity(length + 1);
        array[length++] = value;
    }

    /**
     * Appends count values of src, starting at its index start.
     */
    public void append(IntArrayList src, int start, int count) {
        if (src == null || count <= 0) {
            return;
        }
        ensureCapacity(length + count);
        // start + count is expected to stay within src's used values; System.arraycopy throws if
        // the range passes the end of src's backing array.
        System.arraycopy(src.array, start, array, length, count);
        length += count;
    }

    /**
     * Writes value into count slots from fromIndex, growing the list when the range reaches past
     * its end.
     */
    public void fill(int value, int fromIndex, int count) {
        if (fromIndex < 0 || count < 0) {
            throw new IllegalArgumentException("fromIndex=" + fromIndex + "; count=" + count);
        }
        int end = fromIndex + count;
        // Example: with length 3, fill(7, 5, 2) grows to at least 7 slots, writes 7 into slots 5
        // and 6 and sets length to 7, while slots 3 and 4 keep whatever the array held.
        ensureCapacity(end);
        Arrays.fill(array, fromIndex, end, value);
        if (end > length) {
            length = end;
        }
    }

    public int[] getPrimitiveArray() {
        return array;
    }

    /**
     * Empties the list with a fresh backing array of the given capacity.
     */
    public void reset(int capacity) {
        array = new int[Math.max(capacity, 0)];
        length = 0;
    }

    /**
     * Makes this list a copy of other's values.
     */
    public void copy(IntArrayList other) {
        // The current array is kept when it already fits other's values; otherwise a new one with
        // other's full capacity is made.
        if (array.length < other.length) {
            array = new int[other.array.length];
        }
        System.arraycopy(other.array, 0, array, 0, other.length);
        length = other.length;
    }

    private void ensureCapacity(int minCapacity) {
        if (array.length < minCapacity) {
            // Doubling plus one also grows an empty array: single adds from capacity 0 give 1,
            // then 3, then 7.
            int newCapacity = Math.max(minCapacity, array.length * 2 + 1);
            array = Arrays.copyOf(array, newCapacity);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append(array[i]);
        }
        return "[" + sb + "]";
    }
}
