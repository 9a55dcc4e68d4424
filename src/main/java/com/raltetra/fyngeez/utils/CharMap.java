/*
 * Maps plain letters to styled text for one style, looked up by string or by Unicode code point,
 * and shows the style's name as its text.
 */
package com.raltetra.fyngeez.utils;

import java.util.HashMap;

public class CharMap {
    private final HashMap<String, String> forward;
    private final HashMap<String, String> reverse;
    private final String name;

    /**
     * Takes the reverse map before the forward map, the opposite of the field order.
     */
    public CharMap(HashMap<String, String> reverse, HashMap<String, String> forward, String name) {
        this.forward = forward;
        this.reverse = reverse;
        this.name = name;
    }

    public String lookup(String key, String fallback) {
        String value = forward.get(key);
        if (value != null) {
            return value;
        }
        return fallback;
    }

    /**
     * Character.toChars gives one or two chars, so a supplementary code point becomes a two-char
     * key; a code point with no mapping comes back as its own text, e.g. 97 gives "a" unless
     * forward holds "a".
     */
    public String lookupCodePoint(int codePoint) {
        String text = new String(Character.toChars(codePoint));
        String mapped = lookup(text, null);
        if (mapped == null) {
            return text;
        }
        return mapped;
    }

    public String toString() {
        return name;
    }
}
