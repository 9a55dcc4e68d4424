/*
 * A grid RecyclerView whose column count is recomputed on every measure. The count is the content
 * width, meaning the width minus horizontal padding, divided by a column width given in pixels.
 * Every constructor creates the layout manager through init and keeps it in a field, so onMeasure
 * can change its span count later. setColumnWidth only stores the width and asks for a layout; the
 * count follows at the next measure.
 */
package com.raltetra.fyngeez.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that brings its own GridLayoutManager and fits as many columns into its width
 * as the column width set with setColumnWidth allows (at least one).
 */
public class AutoFitRecyclerGrid extends RecyclerView {
    private GridLayoutManager manager;
    /**
     * -1 means unset. onMeasure then leaves the span count unchanged, which is 1 from init.
     */
    private float columnWidth = -1;

    public AutoFitRecyclerGrid(Context context) {
        super(context);
        init(context);
    }

    public AutoFitRecyclerGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoFitRecyclerGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        manager = new GridLayoutManager(context, 1);
        setLayoutManager(manager);
    }

    /**
     * Column width in pixels; the span count follows from it at the next measure.
     */
    public void setColumnWidth(float px) {
        columnWidth = px;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (columnWidth > 0 && width > 0) {
            // The cast rounds down, and max keeps at least one column. Example: 1080 px of content
            // with 320 px columns gives 3 columns; 200 px of content gives 0, which is raised to
            // 1.
            int spanCount = Math.max(1, (int) (width / columnWidth));
            // The span count is set only when it changes, which avoids a needless layout pass.
            if (spanCount != manager.getSpanCount())
                manager.setSpanCount(spanCount);
        }
    }
}
