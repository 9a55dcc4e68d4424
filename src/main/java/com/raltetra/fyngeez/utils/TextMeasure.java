/*
 * Measures text with a Paint. getTextHeight returns the bounds height of 'M', cached per
 * character, integer text size and typeface, while measureWidth measures a whole string each time.
 * Both fill static Rect objects under locks.
 */
package com.raltetra.fyngeez.utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Helper functions to get the dimension of a text.
 */
public final class TextMeasure {
  private static final char[] MEASURE_CHAR_M = {'M'};
  private static final char[] MEASURE_CHAR_8 = {'8'};

  private static int getCacheKey(char c, Paint p) {
    // Packs the character from bit 15 up, the typeface as 0, 1 or 2 at bit 12 and the text size
    // below. 'M' (77) at size 40 in bold gives 77 << 15 + 4096 + 40 = 2527272. Typefaces other
    // than the three listed count as default.
    int charBits = c << 15;
    int sizeAndFace = (int) (p.getTextSize());
    Typeface typeFam = p.getTypeface();
    if (typeFam == Typeface.DEFAULT) {
      sizeAndFace += 0;
    } else if (typeFam == Typeface.DEFAULT_BOLD) {
      sizeAndFace += 1 << 12;
    } else if (typeFam == Typeface.MONOSPACE) {
      sizeAndFace += 2 << 12;
    }
    return charBits + sizeAndFace;
  }

  private static final SparseArray<Float> sHeightCache = new SparseArray<>();
  private static final Rect sHeightRect = new Rect();

  private static float getCharHeight(char[] c, Paint p) {
    int key = getCacheKey(c[0], p);
    // The lock covers both the cache and the shared Rect, which getTextBounds overwrites.
    synchronized (sHeightCache) {
      Float val = sHeightCache.get(key);
      if (val != null) {
        return val.floatValue();
      }
      Rect r = sHeightRect;
      p.getTextBounds(c, 0, 1, r);
      float f = r.height();
      sHeightCache.put(key, f);
      return f;
    }
  }

  public static float getTextHeight(Paint p) {
    return getCharHeight(MEASURE_CHAR_M, p);
  }

  private static final SparseArray<Float> sWidthCache = new SparseArray<>();
  private static final Rect sWidthRect = new Rect();

  private static final Rect sTextRect = new Rect();

  public static float measureWidth(String str, Paint p) {
    synchronized (sTextRect) {
      if (str == null) {
        // A null string measures as 1 rather than 0.
        return 1.0f;
      }
      Rect r = sTextRect;
      p.getTextBounds(str, 0, str.length(), r);
      return r.width();
    }
  }

}
