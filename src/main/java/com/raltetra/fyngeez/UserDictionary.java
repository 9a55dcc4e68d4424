/*
 * Adds nothing to UserWordDictionary; the constructor passes context and locale straight to it.
 */
package com.raltetra.fyngeez;

import android.content.Context;

/**
 * The keyboard service's name for {@link UserWordDictionary}: all behaviour is there.
 */
public class UserDictionary extends UserWordDictionary {
    public UserDictionary(Context context, String locale) {
        super(context, locale);
    }
}
