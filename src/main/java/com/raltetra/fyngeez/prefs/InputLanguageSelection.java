/*
 * Shows the input languages as a multiple-choice list, ticks the rows found in the stored value,
 * and rewrites that value from the ticked rows after every tap. Codes and names come from two
 * parallel string arrays, so row i means codes[i], and both arrays must keep the same order and
 * length. The click listener reads the list's checked state, which ListView has already toggled
 * before calling it. That is why it can detect and undo an untick that would leave nothing
 * selected.
 */
package com.raltetra.fyngeez.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltetra.fyngeez.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The language tab: the user ticks the input languages the keyboard switches between. They are
 * stored as comma-separated codes under "selected_languages" (default "am,en"), the list
 * LanguageConfig reads; at least one stays ticked.
 */
public class InputLanguageSelection extends Fragment {

    static final String KEY_SELECTED_LANGUAGES = "selected_languages";
    static final String DEFAULT_LANGUAGES = "am,en";

    /**
     * Codes are index-aligned with the rows. The array is kept as a field because the click
     * listener reads it after onCreateView has returned.
     */
    private String[] codes;
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_languages, container, false);
        codes = getResources().getStringArray(R.array.input_language_codes);
        String[] names = getResources().getStringArray(R.array.input_language_names);
        listView = view.findViewById(R.id.language_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(),
                android.R.layout.simple_list_item_multiple_choice, names));

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(inflater.getContext());
        // Stored codes are matched exactly, so a code that is no longer in the array ticks no row.
        // Example: "am,en" ticks the two rows whose codes are am and en.
        List<String> selected = Arrays.asList(
                prefs.getString(KEY_SELECTED_LANGUAGES, DEFAULT_LANGUAGES).split(","));
        for (int i = 0; i < codes.length; i++) {
            listView.setItemChecked(i, selected.contains(codes[i]));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                List<String> chosen = new ArrayList<>();
                for (int i = 0; i < codes.length; i++) {
                    if (listView.isItemChecked(i)) {
                        chosen.add(codes[i]);
                    }
                }
                // This branch is reached only when the tap unticked the last ticked row.
                // Re-ticking position restores that row, and nothing is written.
                if (chosen.isEmpty()) {
                    // The keyboard needs one language: the last one cannot be unticked.
                    listView.setItemChecked(position, true);
                    return;
                }
                // chosen follows the array order, not the order of taps. apply() writes in the
                // background and does not block the click.
                prefs.edit().putString(KEY_SELECTED_LANGUAGES, TextUtils.join(",", chosen)).apply();
            }
        });
        return view;
    }
}
