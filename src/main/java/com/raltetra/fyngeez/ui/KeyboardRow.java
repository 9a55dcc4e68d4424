/*
 * Holds one keyboard row: its keys, the row type, the alignment used to lay the keys out, and a
 * gap value. A row is built empty, with a type, or from the attributes of an XML row tag. setKeys
 * links each key back to this row and can switch the row to fit alignment. setReversed mirrors the
 * key order at most once per row.
 */
package com.raltetra.fyngeez.ui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Xml;

import com.raltetra.fyngeez.StyleableIds;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class KeyboardRow {
    public Key[] keys;
    private String name;

    public ArrayList<Key> keyList;

    public int rowGap;
    private boolean reversed;
    public RowAlignment alignment;
    private int[] layoutCache;
    public RowType rowType;

    /**
     * Maps the alignment attribute value: 0 gives NORMAL, 2 gives FIT, 3 gives WIDE_EXTREMES, and
     * 1 or any other value falls through to CENTER.
     */
    private RowAlignment parseAlignment(int alignmentFlag) {
        switch (alignmentFlag) {
            case 0:
                return RowAlignment.ROW_ALIGNMENT_NORMAL;
            case 1:
                break;
            case 2:
                return RowAlignment.ROW_ALIGNMENT_FIT;
            case 3:
                return RowAlignment.ROW_ALIGNMENT_WIDE_EXTREMES;
        }
        return RowAlignment.ROW_ALIGNMENT_CENTER;
    }

    public Key[] getKeys() {
        return keys;
    }

    public void setAlignment(RowAlignment newAlignment) {
        alignment = newAlignment;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The array must be non-null, because its length is read; null entries are skipped. Any key
     * whose scale is -1 switches the whole row to FIT alignment. Each key gets this row as its
     * back-reference and its position as edgeFlags, so the third key gets 2.
     */
    public void setKeys(Key[] keys) {
        this.keys = keys;
        int i = 0;
        while (true) {
            Key[] keyArr = this.keys;
            if (i < keyArr.length) {
                Key key = keyArr[i];
                if (key != null) {
                    if (key.scale == -1.0f) {
                        this.alignment = RowAlignment.ROW_ALIGNMENT_FIT;
                    }
                    key.row = this;
                    key.edgeFlags = i;
                }
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Returns true only when the keys were actually mirrored. Once the row is reversed, every
     * later call returns false, and passing false never changes anything. With fewer than 3 keys
     * the flag is still set but no keys move, so a later call cannot mirror them. Swapping up to
     * length / 2 leaves a middle key in place: for 5 keys, 0 swaps with 4 and 1 with 3.
     */
    public boolean setReversed(boolean reversed) {
        if (this.reversed || this.reversed == reversed) {
            return false;
        }
        this.reversed = reversed;
        if (this.keys == null || this.keys.length < 3) {
            return false;
        }
        for (int i = 0; i < this.keys.length / 2; i++) {
            Key key = this.keys[i];
            this.keys[i] = this.keys[this.keys.length - 1 - i];
            this.keys[this.keys.length - 1 - i] = key;
        }
        return true;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Defaults are a NORMAL row type, FIT alignment, zero gap, an empty key list and no name.
     */
    public KeyboardRow() {
        this.rowType = RowType.ROW_TYPE_NORMAL;
        this.alignment = RowAlignment.ROW_ALIGNMENT_FIT;
        this.rowGap = 0;
        this.keyList = new ArrayList();
        this.name = null;
        this.layoutCache = null;
    }

    public KeyboardRow(RowType type) {
        this.rowType = RowType.ROW_TYPE_NORMAL;
        this.alignment = RowAlignment.ROW_ALIGNMENT_FIT;
        this.rowGap = 0;
        this.keyList = new ArrayList();
        this.name = null;
        this.layoutCache = null;
        // A null type keeps the NORMAL default.
        if (type != null) {
            this.rowType = type;
        }
    }

    public KeyboardRow(Resources res, XmlPullParser parser) {
        this.rowType = RowType.ROW_TYPE_NORMAL;
        this.alignment = RowAlignment.ROW_ALIGNMENT_FIT;
        this.rowGap = 0;
        this.keyList = new ArrayList();
        this.name = null;
        this.layoutCache = null;
        // The attributes are read from the parser's current tag, so the parser must be positioned
        // on the row's start tag.
        TypedArray array = res.obtainAttributes(Xml.asAttributeSet(parser), StyleableIds.ROW_ATTRS);
        try {
            // Attribute 2 defaults to 1, and only the value 2 selects the MINI type.
            if (array.getInt(2, 1) == 2) {
                this.rowType = RowType.ROW_TYPE_MINI;
            }
            // Attribute 1 defaults to 2, which parseAlignment maps to FIT, the same as the field
            // default.
            this.alignment = parseAlignment(array.getInt(1, 2));
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading an attribute
            // throws.
            array.recycle();
        }
    }

    public enum RowAlignment {
        ROW_ALIGNMENT_FIT,
        ROW_ALIGNMENT_NORMAL,
        ROW_ALIGNMENT_CENTER,
        ROW_ALIGNMENT_WIDE_EXTREMES
    }

    public enum RowType {
        ROW_TYPE_FAMILY,
        ROW_TYPE_NORMAL,
        ROW_TYPE_TEMPORARY,
        ROW_TYPE_MINI,
        ROW_TYPE_CANDIDATE
    }
}
