/*
 * Shows a string array as a list of bold, black-on-white text rows drawn in an Ethiopic typeface
 * bundled in the app assets. The font is loaded once when the adapter is built and shared by every
 * row.
 */
package com.raltetra.fyngeez;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * List adapter that shows the given strings in the Ethiopic font.
 */
public class EthiopicListAdapter extends BaseAdapter {
    private Typeface typeface;
    String[] items;
    Context context;

    public EthiopicListAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
        // Throws when the adapter is built if the asset is missing, not later when a row is drawn.
        typeface = Typeface.createFromAsset(context.getAssets(), "DroidSansEthiopic-Regular.ttf");
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(int position) {
        return items[position];
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the array is unchanged.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a new view.
        TextView view = new TextView(context);
        view.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        view.setTypeface(typeface, Typeface.BOLD);
        view.setText(items[position]);
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(Color.BLACK);
        view.setPadding(15, 36, 5, 36);
        return view;
    }
}
