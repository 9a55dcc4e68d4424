/*
 * Builds one page of the emoji keyboard: a grid of emoji or emoji-art items and, in emoji mode, a
 * vertical column of category shortcuts. In emoji mode the list is a "Recent" header, then the
 * recent emojis from EmojiHistory, then EmojiData.emojis. recentCount records how many rows come
 * before EmojiData, so shortcut positions can be shifted past them. Header rows, whose text starts
 * with two spaces, fill a whole grid row and EmojiAdapter makes them unclickable. In art mode the
 * list is EmojiMessages.messages, with its own layout and column width, and the shortcut column is
 * hidden.
 */
package com.raltetra.fyngeez.emoji.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.emojikit.EmojiHistory;
import com.raltetra.fyngeez.emoji.AnimalEmojiGroup;
import com.raltetra.fyngeez.emoji.ClothingEmojiGroup;
import com.raltetra.fyngeez.emoji.EmojiData;
import com.raltetra.fyngeez.emoji.EmojiItem;
import com.raltetra.fyngeez.emoji.EmojiMessages;
import com.raltetra.fyngeez.emoji.FoodEmojiGroup;
import com.raltetra.fyngeez.emoji.SmileyEmojiGroup;
import com.raltetra.fyngeez.emoji.SymbolEmojiGroup;
import com.raltetra.fyngeez.emoji.SymbolTable;
import com.raltetra.fyngeez.emojikit.listener.EmojiClickListener;
import com.raltetra.fyngeez.ui.AutoFitRecyclerGrid;
import com.raltetra.fyngeez.ui.Skin;
import com.raltetra.fyngeez.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class EmojiPanel extends FrameLayout {
    /**
     * Mode values passed to the constructor; any value other than MODE_EMOJI is laid out as art.
     */
    public static int MODE_EMOJI = 1;
    public static int MODE_ART = 2;

    private EmojiClickListener listener;
    private int mode = MODE_EMOJI;
    /**
     * Rows ahead of EmojiData in the emoji list: the header plus the recent emojis.
     */
    private int recentCount;

    public EmojiPanel(Context context, EmojiClickListener listener, int mode) {
        super(context);
        this.listener = listener;
        this.mode = mode;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflter = LayoutInflater.from(getContext().getApplicationContext());
        inflter.inflate(R.layout.emoji_panel, this);
        List<EmojiItem[]> emojiGroups = Arrays.asList(
                SmileyEmojiGroup.emojis,
                FoodEmojiGroup.emojis,
                ClothingEmojiGroup.emojis,
                AnimalEmojiGroup.emojis,
                SymbolEmojiGroup.emojis,
                SymbolTable.symbols);
        ScrollView scrollview = findViewById(R.id.scrollView2);

        LinearLayout scrollViewIcon = findViewById(R.id.vertical_tab_ll);
        AutoFitRecyclerGrid recyclerView = findViewById(R.id.emoji_recyclerview);
        List<EmojiItem> emojis = new ArrayList<>();
        if (mode == MODE_EMOJI) {
            emojis.add(new EmojiItem("  Recent"));
            // History is read once, when the panel is built, so emojis used later appear only in a
            // newly built panel.
            emojis.addAll(EmojiHistory.getInstance(getContext()).getRecent(30));
            // header row plus the recent emojis
            recentCount = emojis.size();
            emojis.addAll(EmojiData.emojis);
        } else {
            emojis.addAll(EmojiMessages.messages);
            scrollview.setVisibility(View.GONE);
        }

        HashMap<String, Integer> verticalScrollItems = getTitles();

        final List<Integer> emojisCategories =
                Arrays.asList(0, 109, 320, 357, 462, 535, 640, 878, 999, 1201, 1476);

        EmojiAdapter adapter = new EmojiAdapter(getContext(), emojis, listener,
                mode == MODE_EMOJI ? R.layout.emoji_text_view : R.layout.emoji_art_text_view,
                mode != MODE_EMOJI ? null : emojisCategories);

        // The initial prefetch count below is four grid rows' worth of items: with 8 columns that
        // is 32.
        recyclerView.getLayoutManager().setItemPrefetchEnabled(true);

        ((GridLayoutManager) recyclerView.getLayoutManager()).setInitialPrefetchItemCount(((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount() * 4);
        recyclerView.setAdapter(adapter);
        // Each mode reads its own column-width dimension.
        recyclerView.setColumnWidth(mode == MODE_EMOJI ?
                getResources().getDimension(R.dimen.emoji_column_width) :
                getResources().getDimension(R.dimen.emoji_art_column_width));


        if (mode == MODE_EMOJI) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header rows take the full span count, so each one starts its own grid row;
                    // every other row, including an out-of-range position, takes one cell.
                    if (position < 0 || position >= emojis.size()
                            || !emojis.get(position).getText().startsWith("  "))
                        return 1;

                    return ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                }
            });

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only views tagged with a grid position, which are the shortcut tabs built
                    // below, scroll the grid; offset 0 puts that position at the top.
                    if (view.getTag(R.id.vertical_tab_ll) != null) {
                        int position = (int) view.getTag(R.id.vertical_tab_ll);
                        ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                    }
                }
            };

            Skin skin = FynGeezApp.getInstance().getSkin();

            // Each shortcut is 40dp tall with a 3dp bottom margin and is followed by a 0.7dp
            // divider view.
            int customTextPixel = ColorUtils.dpToPx(40, getContext().getResources());
            LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(LinearLayout.
                    LayoutParams.MATCH_PARENT, ColorUtils.dpToPx(0.7f, getResources()));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.
                            LayoutParams.MATCH_PARENT, customTextPixel);
            params.bottomMargin = ColorUtils.dpToPx(3f, getResources());
            for (int i = 0; i < EmojiData.categoryOffsets.length; i++) {
                TextView textView = new TextView(FynGeezApp.getInstance());
                textView.setClickable(true);
                // The first shortcut jumps to the Recent header at 0; each other one adds
                // recentCount to its category offset. For example, with 5 recent emojis
                // recentCount is 6, so an offset of 109 becomes position 115.
                int position = i == 0 ? 0 : recentCount + EmojiData.categoryOffsets[i];
                textView.setTag(R.id.vertical_tab_ll, position);
                textView.setOnClickListener(clickListener);
                textView.setTextSize(22);
                textView.setGravity(Gravity.CENTER);
                // by default i == 0 is recents
                textView.setText(i == 0 ? "\uD83D\uDD50" : emojis.get(position + 1).getText());

                View view = new View(FynGeezApp.getInstance());
                view.setBackgroundColor(Color.parseColor("#73CCCCCC"));

                // Only the tab text follows the skin; the dividers keep their fixed colour.
                if (skin != null) textView.setTextColor(skin.normalKeyTextColor);

                scrollViewIcon.addView(textView, params);
                scrollViewIcon.addView(view, dividerLayout);
            }
        }
    }

    private HashMap<String, Integer> getTitles() {
        HashMap<String, Integer> list = new HashMap<>();
        list.put("Smileys", 0);
        list.put("People", 109);
        list.put("Clothings", 320);
        list.put("Animals", 357);
        list.put("Nature", 462);
        list.put("Foods", 535);
        list.put("Sport", 640);
        list.put("Travel", 878);
        list.put("Objects", 999);
        list.put("Symbols", 1201);
        list.put("Flags", 1476);
        return list;
    }

    /**
     * Replaces the listener this panel keeps; the EmojiAdapter built in initViews holds the
     * listener it was given, so this call does not change that adapter.
     */
    public void setOnEmojiClickListener(EmojiClickListener listener) {
        this.listener = listener;
    }
}
