package com.raltetra.fyngeez;

public final class Constants {
    /**
     * Longest word the keyboard handles; also how many characters are read on each side of the
     * cursor when looking for the word under it.
     */
    public static final int MAX_WORD_LENGTH = 48;

    private Constants() {
    }
}
