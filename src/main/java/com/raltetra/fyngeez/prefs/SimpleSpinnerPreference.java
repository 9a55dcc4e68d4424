/*
 * A spinner preference whose dropdown and closed rows are each inflated from a simple dropdown
 * layout. Each row shows the label at its position in the text1 view. The inflater is created once
 * from the preference's context.
 */
package com.raltetra.fyngeez.prefs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltetra.fyngeez.R;

public class SimpleSpinnerPreference extends SpinnerPreference {
    private final LayoutInflater inflater;

    public SimpleSpinnerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleSpinnerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    protected void bindView(int index, View view) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(entries[index]);
    }

    @Override
    protected View createView(int index, ViewGroup parent) {
        return inflater.inflate(R.layout.support_simple_spinner_dropdown, parent, false);
    }
}
