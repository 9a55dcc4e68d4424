/*
 * Lists a fixed String array in a ListView-style widget, with each entry shown in a TextView
 * inflated from list_item. A null array yields zero items.
 */
package com.raltetra.fyngeez.skins;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltetra.fyngeez.R;

public class StringArrayAdapter extends BaseAdapter {
    private final String[] items;

    public StringArrayAdapter(String[] items) {
        super();
        this.items = items;
    }

    @Override
    public String getItem(int i) {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return (items == null ? null : items[i]);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public View getView(int i, View recycledView, ViewGroup viewGroup) {
        if (recycledView == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            recycledView = inflater.inflate(R.layout.list_item, viewGroup, false);
        }
        // The cast requires the root of list_item to be a TextView. A recycled view is reused
        // as-is.
        TextView view = (TextView) recycledView;

        view.setText(getItem(i));
        return view;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }
}
