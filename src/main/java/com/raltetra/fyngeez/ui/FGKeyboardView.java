/*
 * Adds nothing to KeyboardViewBase. Each constructor passes its arguments straight up, so all
 * behaviour lives in the base class; layout inflation uses the constructor that takes attrs.
 */
package com.raltetra.fyngeez.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keyboard view of the input method, as named in layouts and the keyboard XML root tag.
 */
public class FGKeyboardView extends KeyboardViewBase {

    public FGKeyboardView(Context context) {
        super(context);
    }

    public FGKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FGKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
