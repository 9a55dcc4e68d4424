/*
 * Supplies the pages of the emoji ViewPager and builds each page view on demand from its position:
 * 0 gives an emoji panel, 1 an emoji-art panel, 2 a GIF search view. Each page view also serves as
 * its own key object. destroyItem unhooks the listeners from a page as it leaves the pager.
 */
package com.raltetra.fyngeez.emoji.recyclerview;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.emojikit.listener.EmojiClickListener;

public class EmojiPagerAdapter extends PagerAdapter {
    private EmojiClickListener listener;
    private SparseArray<View> cachedViews;

    public EmojiPagerAdapter(EmojiClickListener listener) {
        this.listener = listener;
        this.cachedViews = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are returned as their own views, so an identity comparison is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Nulling the listeners stops a removed page from forwarding taps; a GifSearchView is also
        // released.
        if (object instanceof EmojiPanel)
            ((EmojiPanel) object).setOnEmojiClickListener(null);
        else if (object != null && object instanceof GifSearchView) {
            ((GifSearchView) object).setGifSelectListener(null);
            ((GifSearchView) object).release();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //actual object creation
        View view;
        // A cached view for this position is reused instead of building a new one.
        if (cachedViews.get(position) == null) {
            if (position == 1) {
                view = new EmojiPanel(FynGeezApp.getInstance(), listener, EmojiPanel.MODE_ART);
            } else if (position == 2) {
                GifSearchView gifSearchView = new GifSearchView(FynGeezApp.getInstance(), 0);
                view = gifSearchView;
                gifSearchView.setGifSelectListener(listener);
            } else {
                view = new EmojiPanel(FynGeezApp.getInstance(), listener, EmojiPanel.MODE_EMOJI);
            }
        } else {
            view = cachedViews.get(position);
        }
        // The page is added to the container before it is returned, as PagerAdapter requires.
        container.addView(view);
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 2)
            return "GIF";
        else if (position == 1)
            return "EMOJI ART";
        else return "EMOJI";
    }

    public void clearCache(ViewPager pager) {
        cachedViews.clear();
    }
}
