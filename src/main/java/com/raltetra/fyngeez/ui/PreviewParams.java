package com.raltetra.fyngeez.ui;

public class PreviewParams {
    public float xOffset = 0;
    public float yOffset = 0;
    public float width = 0;
    public float height = 0;
    public int[] codes = null;
    public int[] labels = null;
    public int[] position = new int[2];
    public int flags;
    public int keyIndex;
    public int iconRes;
    public int textRes;
    public int popupType = 1;
    public int state = 0;
    public int lineIndex;
    public int lineSpan;
    public boolean enabled = true;
    public boolean selected;
    public float keyWidth;
    public float keyHeight;
    public float keySpace;
    public float rowSpace;
    public boolean singleRow;
    public int rowCount;
    public boolean wrap = true;

    public PreviewParams() {}

    /**
     * Arrays are shared, not copied: codes, labels and position point to the source's arrays.
     * popupType, state, enabled and selected keep their defaults, and so do the key metrics and
     * row options below.
     */
    public PreviewParams(PreviewParams params) {
        yOffset = params.yOffset;
        width = params.width;
        xOffset = params.xOffset;
        keyIndex = params.keyIndex;
        height = params.height;
        codes = params.codes;
        flags = params.flags;
        labels = params.labels;
        iconRes = params.iconRes;
        textRes = params.textRes;
        position = params.position;
        lineIndex = params.lineIndex;
        lineSpan = params.lineSpan;
    }
}
