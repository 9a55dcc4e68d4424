/*
 * Appends an apostrophe key to the end of one letter row of the inherited Latin layout once its
 * rows exist, rebuilds, and only then lets the parent's row-ready handling run.
 */
package com.raltetra.fyngeez.layout;

import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.ui.KeyboardMetrics;
import com.raltetra.fyngeez.ui.KeyboardRow;

/**
 * Latin keyboard with apostrophe added.
 *
 */
public class ApostropheLayout extends LatinLayoutKeyboard {


    public ApostropheLayout(String language, boolean numberRowEnabled, KeyboardMetrics metrics) {
        super(language,numberRowEnabled, metrics);
    }

    @Override
    public void onRowsReady() {
        // Indices 1 and 2 are only read once at least three rows exist; with fewer rows nothing is
        // changed or rebuilt.
        if(getRows().size() > 2) {

            // the apostrophe goes on the "asdf" row, one lower when a number row is present
            int row = isCompact() ?  2 : 1;

            KeyboardRow kbdRow = getRows().get(row);
            if(null != kbdRow) {

                Key[] old = kbdRow.getKeys();

                if(null != old) {

                    // Key arrays are fixed length, so the keys are copied into an array one slot
                    // longer; a 9-key row becomes 10 keys with the apostrophe at index 9.
                    Key[] revised = new Key[old.length + 1];
                    for (int i = 0; i < old.length; ++i)
                        revised[i] = old[i];

                    Key apostrophe = new Key();
                    apostrophe.setLabel("'");
                    // 39 is the character code of the apostrophe label.
                    apostrophe.setCode(39);
                    revised[revised.length - 1] = apostrophe;
                    getRows().get(row).setKeys(revised);
                    getRows().get(row).setAlignment(KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT);
                }
            }
            build();
        }
        super.onRowsReady();
    }
}
