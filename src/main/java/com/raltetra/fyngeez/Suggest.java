/*
 * Adds no behaviour: both constructors pass the context, the dictionary source (bundled resource
 * ids or downloaded files) and the locale straight to WordSuggester.
 */
package com.raltetra.fyngeez;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The keyboard service's name for {@link WordSuggester}: all suggestion behaviour is there.
 */
public class Suggest extends WordSuggester {
    public Suggest(Context context, int[] dictionaryResIds, Locale locale) {
        super(context, dictionaryResIds, locale);
    }

    public Suggest(Context context, File[] dictionaryFiles, Locale locale) {
        super(context, dictionaryFiles, locale);
    }
}
