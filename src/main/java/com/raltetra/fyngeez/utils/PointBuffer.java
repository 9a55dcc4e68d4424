/*
 * Stores points as four parallel lists of x, y, id and time, so index n of each list describes the
 * same point; every method adds to, copies or resets all four together to keep their lengths
 * equal. The point count is read from the x list.
 */
package com.raltetra.fyngeez.utils;

import javax.annotation.Nonnull;

public final class PointBuffer {
    private final int size;
    private final IntArrayList xs;
    private final IntArrayList ys;
    private final IntArrayList ids;
    private final IntArrayList times;

    public PointBuffer(int size) {
        this.size = size;
        this.xs = new IntArrayList(size);
        this.ys = new IntArrayList(size);
        this.ids = new IntArrayList(size);
        this.times = new IntArrayList(size);
    }

    public void addPoint(int x, int y, int id, int time) {
        this.xs.add(x);
        this.ys.add(y);
        this.ids.add(id);
        this.times.add(time);
    }

    /**
     * All appended points share the one id; x, y and time are copied from the given lists over
     * count entries from start, and a count of 0 leaves the buffer unchanged.
     */
    public void append(int id, @Nonnull IntArrayList newTimes, @Nonnull IntArrayList newXs, @Nonnull IntArrayList newYs, int start, int count) {
        if (count == 0) {
            return;
        }

        this.xs.append(newXs, start, count);
        this.ys.append(newYs, start, count);

        this.ids.fill(id, this.ids.getLength(), count);

        this.times.append(newTimes, start, count);
    }

    public int getCount() {
        return this.xs.getLength();
    }

    @Nonnull
    public int[] getXs() {
        return this.xs.getPrimitiveArray();
    }

    @Nonnull
    public int[] getYs() {
        return this.ys.getPrimitiveArray();
    }

    /**
     * Each list is reset with the size given at construction.
     */
    public void reset() {
        int size = this.size;
        this.xs.reset(size);
        this.ys.reset(size);
        this.ids.reset(size);
        this.times.reset(size);
    }

    public void copyFrom(@Nonnull PointBuffer other) {
        this.xs.copy(other.xs);
        this.ys.copy(other.ys);
        this.ids.copy(other.ids);
        this.times.copy(other.times);
    }

    public String toString() {
        return "size=" + getCount() + " id=" + ids + " time=" + times + " x=" + xs + " y=" + ys;
    }
}
