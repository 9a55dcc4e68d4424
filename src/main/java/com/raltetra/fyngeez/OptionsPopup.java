/*
 * A PopupWindow built from a context that adds no behaviour of its own.
 */
package com.raltetra.fyngeez;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Options popup shown over the keyboard. While it is open, the keyboard service consumes the
 * D-pad keys and Back closes it.
 */
public class OptionsPopup extends PopupWindow {
    public OptionsPopup(Context context) {
        super(context);
    }
}
