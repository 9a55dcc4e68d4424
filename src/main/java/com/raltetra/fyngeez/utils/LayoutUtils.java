/*
 * Static setters for the keyboard window's height and for a view's height and gravity. Each reads
 * the current params, edits one field in place and hands the same params object back, because the
 * window or view only notices the change on that call.
 */
package com.raltetra.fyngeez.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Sizes the keyboard window and its views. Each setter writes the layout params back only when
 * the value changes, so no needless layout pass is requested.
 */
public final class LayoutUtils {
    private LayoutUtils() {
    }

    public static void setWindowLayoutHeight(Window window, int height) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Editing the returned attributes alone does not update the window, so setAttributes is
        // needed; null attributes are left alone.
        if (params != null && params.height != height) {
            params.height = height;
            window.setAttributes(params);
        }
    }

    public static void setLayoutHeight(View view, int height) {
        // A null view, or one with no layout params yet, is ignored rather than failing.
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * Only frame and linear layout params carry a gravity; other parents are left as they are.
     */
    public static void setLayoutGravity(View view, int gravity) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // FrameLayout and LinearLayout params each declare their own gravity field, so each needs
        // its own cast and compare.
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
            if (frameParams.gravity != gravity) {
                frameParams.gravity = gravity;
                view.setLayoutParams(frameParams);
            }
        } else if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
            if (linearParams.gravity != gravity) {
                linearParams.gravity = gravity;
                view.setLayoutParams(linearParams);
            }
        }
    }
}
