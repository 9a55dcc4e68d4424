package com.raltetra.fyngeez;

import android.content.SharedPreferences;

/**
 * Every callback here is empty, so registering this listener changes nothing.
 */
public class SettingsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static void onTextChanged(CharSequence text) {
    }

    public static void onSettingChanged(String _shared_pref_name, int oldvalue, BaseDictionary.NgramType oldngram) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
