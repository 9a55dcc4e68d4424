package com.raltetra.fyngeez.ui;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.resnames.ResourceNames;
import com.raltetra.fyngeez.utils.ColorUtils;

/**
 * Holds pixel sizes for drawing the keyboard. The constructor seeds the padding and gaps from dp
 * and sp. computeLayout derives gaps, row height, key width, text, icon and popup sizes and the
 * touch area from the view size, the skin's percentages and the layout's rows. refreshLayout
 * reruns that with the stored view size. The fields are public and mutable.
 */
public class KeyboardMetrics {
    public float horizontalGap;
    public float verticalGap;
    public float touchSlop;
    public float rowHeight;
    public int touchAreaSize;
    public float keyWidth;
    public float pitchWidth;
    public float portraitTextSize;
    public float landscapeTextSize;
    public float iconSize;
    public float hintSize;
    public float popupOffset;
    public float popupRadius;
    public float miniRowHeight;
    public int viewWidth;
    public int viewHeight;
    public int padding;
    public int keyGap;
    public int rowGap;
    public int sidePadding;
    public int edgePadding;
    public final int minTextSizePx;
    public Skin skin;
    /** Keyboard size scale the metrics were made for (KeyboardSizePreference.sizeToScale). */
    public float sizeRatio = 1f;
    private boolean computed = false;


    public KeyboardMetrics(int viewWidth, int viewHeight, Skin skin) {
        // An 18sp floor that later caps how small text can get.
        minTextSizePx = ColorUtils.spToPx(18, FynGeezApp.getInstance().getResources());
        padding = ColorUtils.dpToPx(3f, FynGeezApp.getInstance().getResources());
        keyGap = padding;
        // With 9px padding this is 11px.
        rowGap = (int) (padding * 1.3);
        sidePadding = padding * 2;
        edgePadding = padding * 2;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.skin = skin;
        computed = false;
    }

    /**
     * A null skin keeps the current one. An empty layout only updates the view size and leaves the
     * other metrics unchanged.
     */
    public void computeLayout(KeyboardLayout layout, Skin skin, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (skin != null) {
            this.skin = skin;
        }
        if (layout == null || layout.getRowCount() == 0) {
            return;
        }
        if (this.skin == null) {
            this.skin = new Skin();
        }
        float totalWidth = viewWidth;
        float totalHeight = height;
        // External skins supply their percentages through getExternalFloat; a width of 1080 with
        // keySpace 1 gives a 10.8px gap.
        if (this.skin.external) {
            horizontalGap = (totalWidth * this.skin.getExternalFloat(ResourceNames.keySpace)) / 100f;
            verticalGap = (totalHeight * this.skin.getExternalFloat(ResourceNames.rowSpace)) / 100f;
        } else {
            horizontalGap = (totalWidth * this.skin.keySpace) / 100f;
            verticalGap = (totalHeight * this.skin.rowSpace) / 100f;
        }
        int rows = layout.getRowCount();
        // Layouts with more than four rows get gaps a quarter smaller.
        if (rows > 4) {
            verticalGap *= 0.75f;
        }
        keyGap = (int) (verticalGap * 0.5f);
        rowGap = (int) verticalGap;
        float keyboardHeight = totalHeight - (verticalGap * (rows - 1));
        // Height 800, gap 8 and 4 rows give 776 px; keyGap 4 and rowGap 8 then leave (776-12)/4 =
        // 191 per row.
        rowHeight = (keyboardHeight - keyGap - rowGap) / rows;
// Adjust row height if mini keyboard is present
        KeyboardRow firstRow = layout.getRow(0);
        // A mini first row takes 0.8 of the normal height, and the other rows share what remains.
        if (firstRow.rowType == KeyboardRow.RowType.ROW_TYPE_MINI) {
            miniRowHeight = rowHeight * 0.8f;
            rowHeight = (totalHeight - verticalGap * (rows - 1) - keyGap - rowGap - miniRowHeight) / (rows - 1);
        }
        // Compute longest row
        int maxKeysPerRow = 0;
        for (int row = 0; row < layout.getRows().size(); row++) {
            Key[] keys = layout.getRow(row).keys;
            if (keys != null && keys.length != 0) {
                int count = keys.length;
                if (maxKeysPerRow < count) {
                    maxKeysPerRow = count;
                }
            }
        }
        // Calculate average key width
        float usableWidth = totalWidth - ((maxKeysPerRow - 1) * horizontalGap
                + sidePadding + edgePadding);
        // Dividing by at least 10 stops short rows from getting wider keys: a usable width of 1000
        // gives 83.3 for 12 keys and 100 for 8. pitchWidth is always a tenth.
        keyWidth = (usableWidth / (maxKeysPerRow < 10 ? 10 : maxKeysPerRow));
        pitchWidth = (usableWidth / 10f);
        float baseTextSize = rowHeight;
        landscapeTextSize = this.skin.TextSizeLandscape / 100f * baseTextSize;
        portraitTextSize = baseTextSize * (this.skin.TextSizePortrait / 100f);
        // Neither text size falls below the 18sp floor.
        portraitTextSize = Math.max(minTextSizePx, portraitTextSize);
        landscapeTextSize = Math.max(minTextSizePx, landscapeTextSize);
        hintSize = (rowHeight * 40) /100f;
        iconSize = portraitTextSize / 2.5f;
        // Clamps the icon size between 7sp and 10sp.
        iconSize = Math.max(ColorUtils.spToPx(7, FynGeezApp.getInstance().getResources()),
                Math.min(iconSize, ColorUtils.spToPx(10, FynGeezApp.getInstance().getResources())));
        // Size of the popup offset
        popupOffset = 0.8f * portraitTextSize;
        popupRadius = 0.7f * portraitTextSize;
        // Calculate touch area
        int ta = (int) (keyWidth * 1.5f);
        // Squared to match squared-distance checks; a key width of 100 gives 150, so the area is
        // 22500.
        touchAreaSize = ta * ta;
        computed = true;
    }

    public void refreshLayout(KeyboardLayout layout, Skin skin) {
        // Reuses the stored view size.
        computeLayout(layout, skin, viewWidth, viewHeight);
    }

}
