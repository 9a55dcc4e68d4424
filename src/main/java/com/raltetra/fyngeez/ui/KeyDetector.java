/*
 * Maps a touch point to a key index by squared distance, using a threshold set from a radius, and
 * can fill a caller's array with key codes ordered by distance. findNearestKey looks only at the
 * candidates that the layout returns for the point. findKeyAt and scanAllKeys scan every key.
 * candidateDistances is one 12-slot scratch array that findNearestKey and scanAllKeys both reset
 * and reuse, so their calls must not overlap.
 */
package com.raltetra.fyngeez.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyDetector extends Keyboard {
    private final int baseThreshold;
    private final int extendedThreshold;
    private int[] candidateDistances;

    public KeyDetector(float radius) {
        super();
        // Size matches candidateCount.
        candidateDistances = new int[12];
        // Squared so it compares directly with squaredDistanceTo without a square root; radius 10
        // gives 100, and the extended threshold gives 200.
        baseThreshold = (int) (radius * radius);
        extendedThreshold = baseThreshold * 2;
        // Inherited field that both findNearestKey and scanAllKeys use as the cut-off for
        // admitting a key.
        threshold = baseThreshold;
    }

    @Override
    public int findNearestKey(float x, float y, int[] nearest) {
        Key[] keys = getKeys();
        x = adjustX(x);
        y = adjustY(y);
        int ix = (int) x;
        int iy = (int) y;
        // Starting at the threshold means only a key strictly closer than it can become the
        // nearest.
        int shortestDistance = threshold;
        int nearestIndex = -1;
        int fallbackIndex = -1;
        // With no layout the candidate list is empty, so the method returns -1.
        int[] byDistance = keyboard == null ? new int[0] : keyboard.getKeysAt(ix, iy);

        final int keyCount = byDistance.length;
        int[] dist = candidateDistances;
        // Unused slots hold the threshold, so a new distance is inserted only before a slot that
        // is farther away.
        Arrays.fill(dist, threshold);

        for (int i = 0; i < keyCount; i++) {
            // Candidate indices outside the key array are skipped.
            if (byDistance[i] < keys.length) {
                Key key = keys[byDistance[i]];
                boolean isInside = key.containsPoint(ix, iy);
                // When several keys contain the point, the last one in candidate order wins.
                if (isInside) {
                    fallbackIndex = byDistance[i];
                }
                int squaredDistance = key.squaredDistanceTo(ix, iy);
                // A containing key is admitted even if its distance is not under the threshold.
                if (squaredDistance < threshold || isInside) {
                    if (squaredDistance < shortestDistance) {
                        shortestDistance = squaredDistance;
                        nearestIndex = byDistance[i];
                        if (nearest != null) {
                            nearest[0] = key.getCode();
                            dist[0] = squaredDistance;
                        }
                    }
                    if (nearest != null) {
                        // Insertion sort into slots 1 and up; slot 0 holds the overall nearest
                        // code.
                        for (int j = 1; j < keyCount && j < dist.length; j++) {
                            if (dist[j] > squaredDistance) {
                                // Make space for insertion
                                System.arraycopy(dist, j, dist, j + 1, dist.length - j - 1);
                                System.arraycopy(nearest, j, nearest, j + 1, nearest.length - j - 1);
                                nearest[j] = key.getCode();
                                dist[j] = squaredDistance;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // A key containing the point wins over the nearest one
        return fallbackIndex == -1 ? nearestIndex : fallbackIndex;
    }

    @Override
    public int findKeyAt(int x, int y, int[] nearest, boolean emergency) {
        Key[] keys = getKeys();
        int touchX = (int) adjustX(x);
        int touchY = (int) adjustY(y);
        int count = keys.length;
        // The limit doubles when the raw y is negative, that is above the view.
        int squaredDistance,dist = y < 0 ? extendedThreshold : baseThreshold;
        List<Integer> candidates = new ArrayList<>();
        int result = -1;
        for (int i = 0; i < count; i++) {
            squaredDistance = keys[i].squaredDistanceTo(touchX, touchY);
            // The limit shrinks to each new best, so candidates records successive improvements,
            // and the oldest is dropped once it holds nearest.length entries.
            if (squaredDistance  < dist) {
                if (nearest !=null && nearest.length>0) {
                    if (candidates.size() >= nearest.length) {
                        candidates.remove(0);
                    }
                    candidates.add(Integer.valueOf(i));
                }
                dist = squaredDistance;
                result = i;
            }
        }
        if (nearest!=null && result!=-1) {
            Key key = keys[result];
            // Slot 0 gets the best key's first character for the layout's active state.
            nearest[0] = key.getCharAt(0, isKeyboardActive(key));
            for (int j=1; j< candidates.size(); j++) {
                // Reads newest-first and skips the newest, which is the result itself. With
                // candidates [2,5,7], j=1 gives 5 and j=2 gives 2.
                Key candidate = keys[candidates.get(candidates.size() - 1 -j)];
                nearest[j] = candidate.getCode();
            }
            candidates.clear();
        }
        return result;
    }

    public int scanAllKeys(float x, float y, int[] allKeys) {
        Key[] keys = getKeys();
        final int touchX = (int) adjustX(x);
        final int touchY = (int) adjustY(y);
        // This limit picks the result; the threshold field below decides which keys are ranked.
        int dist = y < 0 ? extendedThreshold : baseThreshold;
        final int count = keys.length;

        // Reset the candidate distances
        int[] distances = candidateDistances;
        Arrays.fill(distances, threshold);
        int result = -1;

        for (int i = 0; i < count; i++) {
            Key key = keys[i];
            boolean has = key.containsPoint(touchX, touchY);
            // A containing key sets the result, but a later key closer than the current limit can
            // still replace it.
            if (has) {
                result = i;
            }
            int squaredDistance = key.squaredDistanceTo(touchX, touchY);
            if (squaredDistance < threshold || has) {
                if (squaredDistance < dist) {
                    result = i;
                    dist = squaredDistance;
                }

                if (allKeys != null) {
                    // Same insertion as in findNearestKey, bounded by the key count.
                    for (int j = 1; j < count && j < distances.length; j++) {
                        if (distances[j] > squaredDistance) {
                            // Make space for insertion
                            System.arraycopy(distances, j, distances, j + 1, distances.length - j - 1);
                            System.arraycopy(allKeys, j, allKeys, j + 1, allKeys.length - j - 1);
                            allKeys[j] = key.getCode();
                            distances[j] = squaredDistance;
                            break;
                        }
                    }
                }
            }
        }

        if (allKeys != null && result != -1) {
            Key key = keys[result];
            // Slot 0 is written after the loop, so it always holds the final result's character.
            allKeys[0] = key.getCharAt(0, isKeyboardActive(key));
        }

        return result;
    }


    @Override
    protected int candidateCount() {
        // Called from the base constructor to size candidateIndices, so it must return a constant.
        return 12;
    }

    /**
     * Depends only on the layout, not on the key passed in.
     */
    public boolean isKeyboardActive(Key k) {
        return keyboard!=null && keyboard.isActive();
    }

}
