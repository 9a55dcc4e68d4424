/*
 * Abstract base for dictionaries that report suggestions to a SuggestionCallback and answer word
 * validity checks. close() holds a private lock while it sets the public closed flag and calls the
 * subclass's onClose hook, so the two steps happen together.
 */
package com.raltetra.fyngeez;

public abstract class BaseDictionary {
    public static enum NgramType {
        UNIGRAM,
        BIGRAM
    }

    public interface SuggestionCallback {
        boolean onCandidate(final char[] word, int wordStart, int wordLength, int score, int source,
                NgramType ngram, boolean forceCommit, String smartSuffix);
    }
    /**
     * Compares the first wordLength chars of chars with prevWord and returns false at once if the
     * lengths differ. When the lengths match, chars must hold at least wordLength entries.
     */
    protected boolean matchesChars(final char[] chars, int wordLength,
            final CharSequence prevWord) {
        if (prevWord.length() != wordLength) return false;
        for (int i = 0; i < wordLength; i++) {
            if (chars[i] != prevWord.charAt(i)) return false;
        }
        return true;
    }
    private boolean ready = false;
    private Object lock = new Object();
    public abstract void getSuggestions(final WordComposer codes,
            SuggestionCallback callback, int[] nextLettersFrequencies);

    public abstract void onClose();

    public abstract boolean isValidWord(CharSequence word);

    public void open() {}

    public boolean closed = false;
    /**
     * onClose runs on every call, including repeated ones.
     */
    public void close() {
        synchronized (this.lock) {
            closed = true;
            onClose();
        }
    }

    public boolean isClosed(){
        return closed;
    }
}
