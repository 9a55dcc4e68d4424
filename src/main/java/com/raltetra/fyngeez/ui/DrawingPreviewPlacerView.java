/*
 * An overlay ViewGroup whose children carry absolute window positions in their left and top
 * margins. onMeasure measures each child at its exact width and height, or unbounded for wrap or
 * match sizes, and takes the whole offered size for the overlay itself. onLayout reads the
 * overlay's window location fresh on every pass and subtracts it, so children stay correct when
 * the overlay moves. setKeyboardGeometry records the keyboard's place and size, then requests that
 * pass.
 */
package com.raltetra.fyngeez.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A full-window overlay that hosts the key previews and the popup keyboard above the keyboard
 * view. Children are positioned in window coordinates through the left/top margins of their
 * layout params (see ViewLayoutUtil.setLayoutBounds); the overlay converts them to its own
 * coordinates when it lays them out. It handles no touches itself.
 */
public class DrawingPreviewPlacerView extends ViewGroup {
    /**
     * Holds a copy of the keyboard's window origin, x then y. A null argument keeps the previous
     * value.
     */
    private final int[] keyboardOrigin = new int[2];
    /**
     * A reused buffer for this overlay's own window origin, refilled on each layout so that no
     * array is allocated per pass.
     */
    private final int[] ownOrigin = new int[2];
    private int keyboardWidth;
    private int keyboardHeight;

    public DrawingPreviewPlacerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The overlay draws nothing of its own; its children still draw.
        setWillNotDraw(true);
        // Children are not clipped to their bounds when they draw.
        setClipChildren(false);
    }

    /**
     * Records where the keyboard view sits in the window and its size, then lays the children out
     * again so they follow the keyboard.
     */
    public void setKeyboardGeometry(int[] originInWindow, int width, int height) {
        if (originInWindow != null) {
            keyboardOrigin[0] = originInWindow[0];
            keyboardOrigin[1] = originInWindow[1];
        }
        keyboardWidth = width;
        keyboardHeight = height;
        // The new layout pass recomputes child positions against the current window location.
        requestLayout();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Only width and height are copied from non-margin params. The margins start at zero,
        // which places such a child at the window origin.
        return new MarginLayoutParams(p);
    }

    /**
     * Returning false for other params makes addView convert them through
     * generateLayoutParams(LayoutParams). Every child therefore ends up with margins that can hold
     * its position.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The overlay takes the whole offered size whatever the spec mode; under an UNSPECIFIED
        // spec that size may be 0.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            // MATCH_PARENT and WRAP_CONTENT are negative, so both are measured unbounded and a
            // child never stretches to fill the overlay.
            child.measure(childSpec(lp.width), childSpec(lp.height));
        }
        setMeasuredDimension(width, height);
    }

    private static int childSpec(int size) {
        // Example: a width of 200 gives EXACTLY 200, while WRAP_CONTENT gives UNSPECIFIED with
        // size 0.
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Margins hold window coordinates; subtract this overlay's own window position.
        getLocationInWindow(ownOrigin);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int left = 0;
            int top = 0;
            if (lp instanceof MarginLayoutParams) {
                // Example: margins (300, 900) with the overlay at window position (0, 60) lay the
                // child out at (300, 840).
                left = ((MarginLayoutParams) lp).leftMargin - ownOrigin[0];
                top = ((MarginLayoutParams) lp).topMargin - ownOrigin[1];
            }
            // The size comes from the last measure, so a child's bounds are exactly its measured
            // size.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Pressed children show their pressed state at once instead of waiting to see whether the
        // touch turns into a scroll.
        return false;
    }
}
