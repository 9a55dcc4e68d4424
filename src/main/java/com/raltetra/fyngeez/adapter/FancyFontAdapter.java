/*
 * Passes the dialog's style names unchanged to StringArrayAdapter, which builds the rows.
 */
package com.raltetra.fyngeez.adapter;

import com.raltetra.fyngeez.skins.StringArrayAdapter;

/**
 * Rows of the fancy-font dialog: the style names, row 0 being the plain style. Each name is
 * written in its own style, so the list previews the fonts.
 */
public class FancyFontAdapter extends StringArrayAdapter {
    public FancyFontAdapter(String[] names) {
        super(names);
    }
}
