/*
 * A FrameLayout that stores a constructor mode and one EmojiClickListener. setGifSelectListener
 * replaces the listener, and release clears it and removes every child view.
 */
package com.raltetra.fyngeez.emoji.recyclerview;

import android.content.Context;
import android.widget.FrameLayout;

import com.raltetra.fyngeez.emojikit.listener.EmojiClickListener;

/**
 * The GIF page of the emoji pager. The project has no GIF search service, so the page stays
 * empty; it only keeps the listener that a picked Gif would be reported to, and lets go of it on
 * release.
 */
public class GifSearchView extends FrameLayout {
    private final int mode;
    private EmojiClickListener gifSelectListener;

    public GifSearchView(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    /**
     * A null listener is allowed; it stops picks from being reported.
     */
    public void setGifSelectListener(EmojiClickListener listener) {
        this.gifSelectListener = listener;
    }

    public void release() {
        // After release the view holds no listener until setGifSelectListener is called again.
        gifSelectListener = null;
        removeAllViews();
    }
}
