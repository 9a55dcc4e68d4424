/*
 * Offers static hooks for text and setting changes and listens for shared preference changes, but
 * every method body is empty.
 */
package com.raltetra.fyngeez;

import android.content.SharedPreferences;

public class SettingsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static void onTextChanged(CharSequence text) {
    }

    public static void onSettingChanged(String word, int type, BaseDictionary.NgramType ngramType) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
