/*
 * Base preference that shows a Spinner of entry labels and persists the string value paired with
 * the chosen entry. Label, value and id arrays come from resource references in the styled
 * attributes; subclasses supply only how a row view is created and filled. The initial value
 * selects an index by matching it against values. Each spinner selection updates that index and
 * persists the value at the same position, so entries and values must line up by index.
 */
package com.raltetra.fyngeez.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.StyleableIds;

public abstract class SpinnerPreference extends Preference {
    /**
     * Labels shown in the spinner, indexed in step with values; empty when the attribute is
     * absent.
     */
    String[] entries = new String[0];
    /**
     * Strings persisted for the entry at the same index.
     */
    String[] values = new String[0];
    int[] entryIds = new int[0];
    /**
     * Stays 0 when no value matches the initial value.
     */
    int selectedIndex = 0;

    public SpinnerPreference(Context context) {
        this(context, null);
    }

    public SpinnerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.spinnerStyle);
    }

    public SpinnerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.SpinnerPrference);
    }

    public SpinnerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SpinnerPreference, defStyleAttr, defStyleRes);
        // Styleable index 1 gives labels, 2 values and 0 ids. A resource id of 0 means absent and
        // leaves the empty array in place.
        int entriesResource = a.getResourceId(1, 0);
        if (entriesResource != 0) {
            entries = context.getResources().getStringArray(entriesResource);
        }
        int valuesResource = a.getResourceId(2, 0);
        if (valuesResource != 0) {
            values = context.getResources().getStringArray(valuesResource);
        }
        int entryIdsResource = a.getResourceId(0, 0);
        if (entryIdsResource != 0) {
            entryIds = context.getResources().getIntArray(entryIdsResource);
        }
        a.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        TextView summaryTextView = (TextView) holder.findViewById(android.R.id.summary);

        final Spinner spinner = (Spinner) holder.findViewById(R.id.spinner);

        // A click anywhere on the row opens the spinner's dropdown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });

        // A new adapter is built on every bind. It ignores data set observers and reports
        // entries.length as its count, so it never signals changes. isEmpty reports false even
        // with no entries.
        spinner.setAdapter(new SpinnerAdapter() {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when given, otherwise has the subclass create one, then
                // always has the subclass bind it. getView shares this path, so the closed spinner
                // shows the same kind of row.
                if (convertView == null)
                    convertView = createView(position, parent);
                bindView(position, convertView);
                return convertView;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getDropDownView(position, convertView, parent);
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                // No item objects are exposed; rows read entries directly through bindView.
                return null;
            }

            @Override
            public int getCount() {
                return entries.length;
            }
        });

        // Shows the index chosen in onSetInitialValue.
        spinner.setSelection(selectedIndex);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedIndex = pos;
                // Persists values[pos], so values needs an element for every selectable entry
                // position.
                persistString(values[selectedIndex]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    protected abstract void bindView(int index, View view);

    protected abstract View createView(int index, ViewGroup parent);

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
        String value;
        if (restoreValue) {
            // When restoring, the stored string is read with a null fallback; otherwise the
            // attribute string from onGetDefaultValue is used.
            value = getPersistedString(null);
        } else {
            value = (String) defaultValue;
        }
        // The first match wins: with values {"a", "b", "c"} and value "b", selectedIndex becomes
        // 1. With no match, the earlier index is kept.
        for (int i = 0; i < values.length; i++) {
            if (TextUtils.equals(values[i], value)) {
                selectedIndex = i;
                break;
            }
        }
    }
}
