/*
 * A subclass with one constructor that passes the context and locale unchanged to EmojiDictionary.
 */
package com.raltetra.fyngeez;

import android.content.Context;

import java.util.Locale;

/**
 * The keyboard service's name for {@link EmojiDictionary}, the supplementary dictionary of the
 * suggester: all behaviour is there.
 */
public class SupplementaryDictionary extends EmojiDictionary {
    public SupplementaryDictionary(Context context, Locale locale) {
        super(context, locale);
    }
}
