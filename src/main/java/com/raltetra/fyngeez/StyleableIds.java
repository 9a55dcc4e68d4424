/*
 * Gives the generated attribute arrays for keys, rows, includes, keyboard layouts, the keyboard
 * view and two preferences one shared set of names. Each field refers to the same array object
 * that aapt put in R, so styled attributes read with it come back in that array's order.
 * Reordering attrs.xml shifts the indices every reader uses.
 */
package com.raltetra.fyngeez;

/**
 * Attribute tables read by position, built by aapt from res/values/attrs.xml. The order of the
 * attributes there fixes the index numbers the readers use.
 */
public final class StyleableIds {

    /** Key attributes (Key). */
    public static final int[] KEY_ATTRS = R.styleable.FGKey;

    /** Row attributes (KeyboardRow). */
    public static final int[] ROW_ATTRS = R.styleable.FGRow;

    /** The include tag of an XML keyboard; index 0 is keyboardLayout (KeyboardInflater). */
    public static final int[] INCLUDE_ATTRS = R.styleable.FGInclude;

    /** Keyboard layout attributes (KeyboardInflater). */
    public static final int[] KEYBOARD_LAYOUT_ATTRS = R.styleable.FGKeyboardLayout;

    /** Keyboard view attributes (KeyboardViewBase, PointerTracker). */
    public static final int[] KeyboardViewAttrs = R.styleable.FGKeyboardView;

    /** prefs.SeekBarPreference attributes. */
    public static final int[] SeekBarPreference = R.styleable.FGSeekBarPreference;

    /** prefs.SpinnerPreference attributes. */
    public static final int[] SpinnerPreference = R.styleable.FGSpinnerPreference;

    private StyleableIds() {
    }
}
