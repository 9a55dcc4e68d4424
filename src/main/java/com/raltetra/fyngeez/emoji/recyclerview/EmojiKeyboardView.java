/*
 * Builds the emoji keyboard inside a given FrameLayout. It inflates the emoji_view layout, links
 * the tab strip to the ViewPager, and routes the toggle, enter, space and backspace buttons to an
 * EmojiClickListener. The pager gets no adapter during construction. attachPager creates a fresh
 * EmojiPagerAdapter, and detachPager clears that adapter's cache and removes it, so pages exist
 * only between those two calls. applySkin recolours the tab text and the children of the
 * emojis_tab row once the layout is in place.
 */
package com.raltetra.fyngeez.emoji.recyclerview;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.emojikit.EmojiHistory;
import com.raltetra.fyngeez.emojikit.listener.EmojiClickListener;
import com.raltetra.fyngeez.ui.Skin;
import com.google.android.material.tabs.TabLayout;

public class EmojiKeyboardView {
    private FrameLayout container;
    private Skin skin;
    private EmojiHistory recentEmojis;
    private ViewPager pager;
    private EmojiClickListener listener;

    public EmojiKeyboardView(FrameLayout parent, EmojiClickListener listener) {
        container = parent;
        this.listener = listener;
        initView(parent);
    }

    private void initView(FrameLayout parent) {
        // Inflating through a theme wrapper makes the layout's theme attributes resolve against
        // this style instead of the bare application context.
        LayoutInflater inflter = LayoutInflater.from(new ContextThemeWrapper(FynGeezApp.getInstance(), R.style.Theme_fyn_NoActionBar));
        inflter.inflate(R.layout.emoji_view, parent);

        TabLayout tabLayout = parent.findViewById(R.id.tabStrip);

        pager = parent.findViewById(R.id.emojis_pager);
        // The tabs take their labels from the pager adapter's getPageTitle once an adapter is
        // attached.
        tabLayout.setupWithViewPager(pager);

        View toggleKeyboard = parent.findViewById(R.id.toggleKeyboard);
        toggleKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onKeyboardToggle(v);
            }
        });

        View enter = parent.findViewById(R.id.emojis_enter);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onKeyCode(10);
            }
        });

        View space = parent.findViewById(R.id.emojis_space);
        space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onKeyCode(32);
            }
        });

        View backSpace = parent.findViewById(R.id.emojis_backspace);
        backSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onBackspace(v);
            }
        });

        recentEmojis = EmojiHistory.getInstance(parent.getContext().getApplicationContext());
    }

    public void detach() {
        detachPager();
    }

    public void applySkin(Skin skin) {
        this.skin = skin;

        TabLayout tabLayout = container.findViewById(R.id.tabStrip);
        tabLayout.setTabTextColors(ColorStateList.valueOf(skin.candidateOtherColor));

        LinearLayout ll = container.findViewById(R.id.emojis_tab);
        // Image children are tinted with SRC_IN, so only their shape shows the skin colour; text
        // children get the same colour as their text.
        for (int i = 0; i < ll.getChildCount(); i++) {
            if (ll.getChildAt(i) instanceof ImageView)
                ((ImageView) ll.getChildAt(i)).setColorFilter(skin.candidateRecommendColor,
                        PorterDuff.Mode.SRC_IN);
            else if (ll.getChildAt(i) instanceof TextView) {
                TextView tv = (TextView) ll.getChildAt(i);
                tv.setTextColor(skin.candidateRecommendColor);
            }
        }
    }

    public void attachPager() {
        if (pager == null) pager = container.findViewById(R.id.emojis_pager);
        // A new adapter is built on every call, so each attach starts with uncached pages.
        if (pager != null) pager.setAdapter(new EmojiPagerAdapter(listener));
    }

    public void detachPager() {
        if (pager.getAdapter() != null) {
            ((EmojiPagerAdapter) pager.getAdapter()).clearCache(pager);
            pager.setAdapter(null);
        }
    }
}
