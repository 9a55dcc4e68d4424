/*
 * Places a view at an absolute spot by setting its width and height in its layout params and using
 * the left and top margins as its offset within the parent.
 */
package com.raltetra.fyngeez.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Positions a child of the preview placer by its layout params.
 */
public final class ViewLayoutUtil {

    private ViewLayoutUtil() {
    }

    /**
     * Sets the view's size to w x h and its top-left corner to (x, y) through the left/top
     * margins of its layout params.
     */
    public static void setLayoutBounds(View view, int x, int y, int w, int h) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.width = w;
            mlp.height = h;
            mlp.setMargins(x, y, 0, 0);
            view.setLayoutParams(mlp);
        } else {
            // Params without margins are replaced by fresh MarginLayoutParams, so any other fields
            // of the old params are lost; right and bottom margins are always zeroed.
            ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(w, h);
            mlp.setMargins(x, y, 0, 0);
            view.setLayoutParams(mlp);
        }
    }
}
