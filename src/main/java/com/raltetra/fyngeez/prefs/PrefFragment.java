/*
 * Builds its screen from the keyboard_settings XML. newInstance stores a root key in the arguments
 * under the key PreferenceFragmentCompat reads, and the base class hands it back to
 * onCreatePreferences as rootKey, where it picks the sub-screen to show.
 */
package com.raltetra.fyngeez.prefs;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.raltetra.fyngeez.R;

/**
 * The settings tab: the keyboard's options, stored in the default shared preferences that the
 * keyboard reads.
 */
public class PrefFragment extends PreferenceFragmentCompat {

    /**
     * @param rootKey key of the preference screen to show, or null for the whole settings screen
     */
    public static PrefFragment newInstance(String rootKey) {
        PrefFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PREFERENCE_ROOT, rootKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A null rootKey inflates the whole hierarchy.
        setPreferencesFromResource(R.xml.keyboard_settings, rootKey);
    }
}
