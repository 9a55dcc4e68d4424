/*
 * Lets the keyboard layout ask its view to redraw. A view must write only refreshLayout and
 * invalidateKey, because every default method either ends in invalidateKey or does nothing. Each
 * pair of default names chains one into the other (onRowChanged into onRowUpdated, invalidateKeys
 * into addDirtyKeys), so a view that overrides either name of a pair catches both calls.
 */
package com.raltetra.fyngeez.listener;

import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.ui.KeyboardRow;

import java.util.ArrayList;

/**
 * Implemented by the views that show a KeyboardLayout; the layout calls it to ask for a redraw of
 * what it changed. The views name some calls differently, so each pair below leads to one of them.
 */
public interface KeyboardActionListener {

    /** The rows or their sizes changed: lay out and redraw every key. */
    void refreshLayout();

    /** One key changed its label, icon or state: redraw that key. */
    void invalidateKey(Key key);

    /** The keys of one row changed their look. */
    default void onRowChanged(KeyboardRow row) {
        onRowUpdated(row);
    }

    /** Same as onRowChanged; by default each key of the row is redrawn. */
    default void onRowUpdated(KeyboardRow row) {
        // A null row, a null key list or a null key is skipped, so an unset or empty row redraws
        // nothing.
        if (row != null && row.keys != null) {
            for (Key key : row.keys) {
                if (key != null) {
                    invalidateKey(key);
                }
            }
        }
    }

    /** Several keys changed their look. */
    default void invalidateKeys(ArrayList<Key> keys) {
        addDirtyKeys(keys);
    }

    /** Same as invalidateKeys; by default each key is redrawn. */
    default void addDirtyKeys(ArrayList<Key> keys) {
        if (keys != null) {
            for (Key key : keys) {
                invalidateKey(key);
            }
        }
    }

    /** A key was let go: redraw it in its normal state. */
    default void releaseKey(Key key) {
        invalidateKey(key);
    }

    /** No key is pressed any more. */
    default void onKeyboardIdle() {
    }
}
