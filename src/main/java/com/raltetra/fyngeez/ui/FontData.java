/*
 * A plain mutable holder with three public fields, read by ColorUtils.applyFont. The no-argument
 * constructor gives no font name, no size change and the bundled font.
 */
package com.raltetra.fyngeez.ui;

/**
 * The user's keyboard font choice: a font name, a text-size change in sp-like units added to the
 * computed key text size, and whether the system font is used instead of the bundled one.
 */
public class FontData {
    /**
     * A null or empty name makes applyFont fall back to the default typeface.
     */
    public String fontName = null;
    public int sizeDelta = 0;
    public boolean useSystemFont = false;

    public FontData() {
    }

    public FontData(String fontName, int sizeDelta, boolean useSystemFont) {
        this.fontName = fontName;
        this.sizeDelta = sizeDelta;
        this.useSystemFont = useSystemFont;
    }
}
