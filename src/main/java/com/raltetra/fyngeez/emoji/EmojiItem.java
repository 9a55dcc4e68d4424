/*
 * An immutable wrapper around the one String a panel cell commits; fromCodePoint builds that
 * String from an int code point with Character.toChars.
 */
package com.raltetra.fyngeez.emoji;

/**
 * One cell of the emoji panel: the text it commits. A text that starts with two spaces is a
 * header row, not an emoji; the text is kept exactly as given so that rule still holds.
 */
public class EmojiItem {
    private final String text;

    /**
     * The text is not checked here, so null is stored as given.
     */
    public EmojiItem(String text) {
        this.text = text;
    }

    /**
     * Builds an item from one Unicode code point; a supplementary code point becomes a surrogate
     * pair.
     */
    public static EmojiItem fromCodePoint(int codePoint) {
        return new EmojiItem(new String(Character.toChars(codePoint)));
    }

    public String getText() {
        return text;
    }
}
