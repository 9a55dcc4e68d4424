/*
 * Adds nothing to KeyboardViewBase. Each constructor passes its arguments straight up, so all
 * behaviour lives in the base class; layout inflation uses the constructor that takes attrs.
 */
package com.raltetra.fyngeez.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Keyboard view used by the theme editor and the theme previews.
 */
public class ResizableKeyboardView extends KeyboardViewBase {

    public ResizableKeyboardView(Context context) {
        super(context);
    }

    public ResizableKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
