package com.raltetra.fyngeez.utils;

import android.graphics.Color;

/**
 * Helpers for checking the visual contrast of colors.
 */
public class ColorContrast {

    /**
     * Returns true if the contrast between the two colors is at least 7.
     * A translucent background is made opaque first.
     */
    public static boolean isContrastSufficient(int foreground, int background)  {

        // Any background alpha below 255 is raised to 255, so a translucent background is always
        // compared as fully opaque.
        if(Color.alpha(background) < 255)  {
            background = ColorUtils.withAlpha(background, 255);
        }

        double contrast = androidx.core.graphics.ColorUtils.calculateContrast(foreground, background);
        return contrast >= 7.0f;
    }

    public static double getLuminance(int color)   {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color);
    }

    public static int toGrayscale(int color)   {
        // The cast truncates toward zero, so a scaled value of 127.9 becomes 127.
        int val = (int)(getLuminance(color)*255);
        return Color.rgb(val, val, val);
    }
}
