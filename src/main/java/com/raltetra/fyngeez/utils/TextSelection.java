package com.raltetra.fyngeez.utils;

public final class TextSelection {
  private final  CharSequence mSource;
  private final int mStart;
  private final int mEnd;
  private final int mCursor;
  public final CharSequence mText;
  public final boolean isComposing;

  public TextSelection(CharSequence src, int start, int end, int cursor, boolean composing) {
    // Enforces 0 <= start <= cursor <= end <= src.length().
    if (start < 0 || cursor < start || cursor > end || end > src.length()) {
      throw new IndexOutOfBoundsException();
    }
    this.mSource = src;
    this.mStart = start;
    this.mEnd = end;
    this.mCursor = cursor;
    this.isComposing = composing;
    this.mText = src.subSequence(start, end);
  }

  public int getCursor() {
    return mCursor;
  }

  /**
   * For example, start 2, cursor 5 and end 9 give 3 before and 4 remaining. The two always add up
   * to getLength().
   */
  public int getRemainingLength() {
    return mEnd - mCursor;
  }

  public int getBeforeLength() {
    return mCursor - mStart;
  }

  public int getLength() {
    return mText.length();
  }
}
