/*
 * Turns a single Unicode code point into text.
 */
package com.raltetra.fyngeez.utils;

public final class CodePointUtils {
    private CodePointUtils() {
    }

    /**
     * The text of one code point; a supplementary code point gives a surrogate pair.
     */
    public static CharSequence toText(int codePoint) {
        // Character.toChars throws IllegalArgumentException for a value outside the range 0 to
        // 0x10FFFF.
        return new String(Character.toChars(codePoint));
    }
}
