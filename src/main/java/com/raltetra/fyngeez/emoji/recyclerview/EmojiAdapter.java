/*
 * Feeds a RecyclerView grid with EmojiItem rows and turns each row into a text cell. Tapping a
 * cell passes its item to an EmojiClickListener. Items whose text starts with two spaces are
 * section headers: getItemViewType marks them -100, onCreateViewHolder inflates a separate layout
 * for them, and their holder removes the tap handler.
 */
package com.raltetra.fyngeez.emoji.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.emoji.EmojiItem;
import com.raltetra.fyngeez.emojikit.listener.EmojiClickListener;

import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiHolder> {
    private List<EmojiItem> items;
    private final EmojiClickListener listener;
    /**
     * Default cell layout; the constructor always overwrites it with the layout id it is given.
     */
    private int layoutResId = R.layout.emoji_text_view;
    private List<Integer> categoryOffsets;

    public EmojiAdapter(Context context, List<EmojiItem> items,
                        EmojiClickListener listener, int layoutId, List<Integer> categories) {
        this.items = items;
        this.listener = listener;
        this.layoutResId = layoutId;
        this.categoryOffsets = categories;
    }

    @Override
    public EmojiAdapter.EmojiHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // -100 is the header view type that getItemViewType returns.
        if (viewType == -100) {
            View view = LayoutInflater.from(FynGeezApp.getInstance())
                    .inflate(R.layout.emoji_category_text_view, viewGroup, false);
            return new CategoryHolder(view);
        }

        // Create a new view.
        View view = LayoutInflater.from(FynGeezApp.getInstance())
                .inflate(layoutResId, viewGroup, false);
        return new EmojiHolder(view);
    }

    private EmojiItem getItem(int position) {
        // Returns null for any position outside the list, such as the -1 that RecyclerView reports
        // for a holder no longer bound, so every caller null-checks the result.
        return (items != null && position < getItemCount() && position >= 0) ? items.get(position) :
                null;
    }

    @Override
    public void onBindViewHolder(final EmojiAdapter.EmojiHolder viewHolder, final int position) {
        EmojiItem item = getItem(position);
        if (item != null) {
            // The text colour comes from the app's current skin when one is set; otherwise the
            // layout's own colour stays.
            if (FynGeezApp.getInstance().getSkin() != null)
                viewHolder.emojiText.setTextColor(FynGeezApp.getInstance().getSkin().candidateOtherColor);
            viewHolder.emojiText.setText(item.getText());
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position >= 0 && position < items.size() && items.get(position).getText().startsWith("  ") ?
                -100 : 0;
    }

    class EmojiHolder extends RecyclerView.ViewHolder {
        final TextView emojiText;

        EmojiHolder(View v) {
            super(v);
            emojiText = v.findViewById(R.id.emoji_icon);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmojiItem item = getItem(getAdapterPosition());
                    if (listener != null && item != null)
                        listener.onEmojiClick(item, item.getText().length() < 5);
                }
            });
        }
    }

    class CategoryHolder extends EmojiHolder {

        CategoryHolder(View v) {
            super(v);
            // Clears the listener that the EmojiHolder constructor set, so tapping a header does
            // nothing.
            v.setOnClickListener(null);
        }
    }
}
