/*
 * Lazily creates one shared cache that loads typefaces from the app's assets by path. Each
 * successful load is kept, so later requests for the same path return the same Typeface object; an
 * empty or null path always gives the default typeface.
 */
package com.raltetra.fyngeez.prefs;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

public class FontCache {

    private static FontCache instance;
    private final ArrayMap<String, Typeface> cache = new ArrayMap<String, Typeface>();

    private FontCache() {
    }

    public static FontCache getInstance() {
        if (instance == null)
            instance = new FontCache();
        return instance;
    }

    public Typeface getTypeface(Context context, String typefacePath) {
        if (TextUtils.isEmpty(typefacePath)) return Typeface.DEFAULT;
        // A failed load is cached only for the "Default Bold" name, so any other bad path retries
        // the asset load on every call and falls back to DEFAULT each time.
        if (!cache.containsKey(typefacePath)) {
            try {
                Typeface t = Typeface.createFromAsset(context.getAssets(), typefacePath);
                cache.put(typefacePath, t);
            } catch (Exception e) {
                e.printStackTrace();
                if (typefacePath.equals("Default Bold")) {
                    cache.put(typefacePath, Typeface.DEFAULT_BOLD);
                    return Typeface.DEFAULT_BOLD;
                }
                return Typeface.DEFAULT;
            }
        }
        return cache.get(typefacePath);
    }
}
