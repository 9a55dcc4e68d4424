/*
 * Joins several texts into one while carrying their SuggestionSpans over at shifted offsets, and
 * checks for URL spans around a word. join builds the plain string first; only when some part is
 * Spanned does it wrap the result in a SpannableString and call copySuggestionSpans once per
 * spanned part with that part's offset in the result. The returned SpannedString cannot be changed
 * by callers.
 */
package com.raltetra.fyngeez.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.SuggestionSpan;
import android.text.style.URLSpan;

/**
 * Helper functions that deal with styled text.
 */
public final class WordTextUtils {
  /**
   * Concatenates multiple texts.
   * <p>
   * If none of the texts is spanned, a plain string is returned.  Otherwise
   * the {@link SuggestionSpan}s of the spanned parts are copied into the
   * concatenated result.
   *
   * @param texts text strings to be concatenated.
   * @return a string in which all input text strings are concatenated.
   */
  public static CharSequence join(CharSequence... texts) {
    if (texts.length == 0) {
      return "";
    }
    // A single text is returned unchanged, so all its spans survive. For two or more texts, only
    // SuggestionSpans are carried over.
    if (texts.length == 1) {
      return texts[0];
    }

    // One Spanned part is enough to take the span-copying path; otherwise a plain String comes
    // back and no span object is created.
    boolean spanned = false;
    for (int idx = 0; idx < texts.length; ++idx) {
      if (texts[idx] instanceof Spanned) {
        spanned = true;
        break;
      }
    }

    StringBuilder sb = new StringBuilder();
    for (int idx = 0; idx < texts.length; ++idx) {
      sb.append(texts[idx]);
    }

    if (!spanned) {
      return sb.toString();
    }

    SpannableString ss = new SpannableString(sb);

    // stlen is where the current text starts in the result. For "ab" then "cde", the spans of
    // "cde" shift by 2.
    int stlen = 0;
    for (int idx = 0; idx < texts.length; ++idx) {
      int textLen = texts[idx].length();
      if (texts[idx] instanceof Spanned) {
        // The whole part, from 0 to its length, is copied, so no span is clipped on this path.
        copySuggestionSpans((Spanned) texts[idx], 0, textLen, ss, stlen);
      }
      stlen += textLen;
    }

    return new SpannedString(ss);
  }

  /**
   * Copies suggestion spans.
   *
   * @param src   the source spanned string.
   * @param start copy region start.
   * @param end   copy region end.
   * @param dst   the target spannable string.
   * @param delta dst.setSpan(...start = src.getSpanStart - start + delta...)
   */
  public static void copySuggestionSpans(
    Spanned src, int start, int end, Spannable dst, int delta) {
    // getSpans returns spans that reach into the region, including ones that start before it or
    // end after it, which is why they are clipped below.
    for (Object span : src.getSpans(start, end, SuggestionSpan.class)) {
      // Point and mark bits are cleared and other flag bits are kept. The same span object is
      // attached to dst.
      int flags = src.getSpanFlags(span) & ~Spanned.SPAN_POINT_MARK_MASK;
      int spanBegin = src.getSpanStart(span);
      int spanEnd = src.getSpanEnd(span);
      // A span extending past the region is clipped to it. For example, a span 2..8 copied from
      // region 4..6 with delta 10 lands at 10..12.
      if (spanBegin < start) spanBegin = start;
      if (spanEnd > end) spanEnd = end;
      // Positions are made relative to start and then shifted by delta, the place in dst where the
      // region begins.
      dst.setSpan(span, spanBegin - start + delta, spanEnd - start + delta,
        flags);
    }
  }

  /**
   * Tests any URL-span in the region; a word inside a link is special and is not re-corrected.
   *
   * @param text  the text string.
   * @param start the region start.
   * @param end   the region end.
   * @return true if any URL span exists in the region
   */
  public static boolean hasSpecialChars(CharSequence text, int start, int end) {
    // Plain text never carries spans.
    if (!(text instanceof Spanned)) {
      return false;
    }
    Spanned spText = (Spanned) text;
    // The region is widened by one position on each side so that spans
    // touching its edges are found as well.
    URLSpan[] spans = spText.getSpans(start - 1, end + 1, URLSpan.class);
    // Any URLSpan found, however short, makes the whole region count as special.
    return spans != null && spans.length > 0;
  }
}
