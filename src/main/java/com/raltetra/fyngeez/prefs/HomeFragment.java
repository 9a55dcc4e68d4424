/*
 * Inflates the home layout and gives its two entries click listeners that each start a separate
 * activity, the keyboard size screen or the privacy policy. The fragment keeps no state of its
 * own, so rebuilding the view rebuilds everything.
 */
package com.raltetra.fyngeez.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltetra.fyngeez.KeyboardSizePreference;
import com.raltetra.fyngeez.PrivacyPolicy;
import com.raltetra.fyngeez.R;

/**
 * The home tab: a field to try the keyboard in, and the ways to the keyboard size and privacy
 * policy screens.
 */
public class HomeFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.home_keyboard_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent names the activity class directly, so no intent filter is involved.
                startActivity(new Intent(getActivity(), KeyboardSizePreference.class));
            }
        });
        view.findViewById(R.id.home_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PrivacyPolicy.class));
            }
        });
        // The view is returned unattached because inflate was told not to add it to container; the
        // fragment manager attaches it itself.
        return view;
    }
}
