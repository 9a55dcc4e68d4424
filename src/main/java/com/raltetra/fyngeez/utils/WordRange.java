/*
 * Holds a word cut from a source text, the cursor position inside it and a special-characters flag
 * the caller supplies. The constructor rejects out-of-order bounds and takes the word once with
 * subSequence, so its length is always end - start.
 */
package com.raltetra.fyngeez.utils;

public final class WordRange {
  private final  CharSequence mSource;
  private final int mStart;
  private final int mEnd;
  private final int mCursor;
  public final CharSequence word;
  public final boolean hasSpecialChars;

  public WordRange(CharSequence src, int start, int end, int cursor, boolean specialChars) {
    // Enforces 0 <= start <= cursor <= end <= src.length().
    if (start < 0 || cursor < start || cursor > end || end > src.length()) {
      // A null src fails with a NullPointerException at src.length() before this check can throw.
      throw new IndexOutOfBoundsException();
    }
    this.mSource = src;
    this.mStart = start;
    this.mEnd = end;
    this.mCursor = cursor;
    this.hasSpecialChars = specialChars;
    this.word = src.subSequence(start, end);
  }

  public int getCursor() {
    return mCursor;
  }

  /**
   * For example, start 2, cursor 5 and end 9 give 3 before and 4 remaining. The two always add up
   * to getLength().
   */
  public int getCharsAfterCursor() {
    return mEnd - mCursor;
  }

  public int getCharsBeforeCursor() {
    return mCursor - mStart;
  }

  public int getLength() {
    return word.length();
  }
}
