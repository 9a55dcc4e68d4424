/*
 * Keeps an in-memory word list filled from the Android user dictionary provider, taking rows for
 * this locale plus rows with no locale. A content observer calls notifyChange(true) whenever the
 * provider changes. addWord puts the word into memory at once and inserts it into the provider on
 * a background thread. Suggestion and lookup calls are synchronized and delegate to the
 * WordListDictionary superclass.
 */
package com.raltetra.fyngeez;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.UserDictionary;
import android.text.TextUtils;

public class UserWordDictionary extends WordListDictionary {
    /**
     * loadWords reads these by position, so the word must stay at index 1 and the frequency at
     * index 2.
     */
    private final static String[] QUERY_COLUMNS = {UserDictionary.Words._ID,
            UserDictionary.Words.WORD, UserDictionary.Words.FREQUENCY};
    private ContentObserver observer;
    final private ContentResolver resolver;
    private String locale;

    public UserWordDictionary(Context context, String locale) {
        super(context, 2);
        this.locale = locale;
        resolver = context.getContentResolver();
        resolver.registerContentObserver(UserDictionary.Words.CONTENT_URI, true,
                observer = new ContentObserver(null) {
                    @Override
                    public void onChange(boolean self) {
                        UserWordDictionary.this.notifyChange(true);
                    }
                });
        context.getResources();
        PreferenceManager.getDefaultSharedPreferences(context);
        open();
    }

    /**
     * Clears the list first, so each load replaces the old contents; a null or empty cursor leaves
     * the list empty. Empty words are skipped, and words of maxWordLength chars or more are
     * dropped.
     */
    private void loadWords(Cursor cursor) {
        clear();
        int maxWordLength = maxWordLength();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String word = cursor.getString(1);
                if (TextUtils.isEmpty(word)) {
                    cursor.moveToNext();
                    continue;
                }
                int freq = cursor.getInt(2);
                
                if (word != null && (word.length() < maxWordLength)) {
                    // Calls super.addWord rather than this class's addWord, so words read from the
                    // provider are not written back to it.
                    super.addWord(word, freq);
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
        
    }

    public final void removeWord(String word) {
        if (resolver != null) {
            // Deletes matching rows in every locale and leaves the in-memory list untouched. The
            // provider change then reaches the registered observer.
            resolver.delete(UserDictionary.Words.CONTENT_URI, "word=?", new String[] { word });
        }
    }

    @Override
    public synchronized void close() {
        // Nulling the observer after unregistering keeps a second close from unregistering it
        // again.
        if (observer != null && getContext() != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        super.close();
    }

    @Override
    public synchronized void getSuggestions(WordComposer codes, BaseDictionary.SuggestionCallback callback,
            int[] nextLettersFrequencies) {
        super.getSuggestions(codes, callback, nextLettersFrequencies);
    }

    @Override
    public synchronized boolean isValidWord(CharSequence word) {
        return super.isValidWord(word);
    }

    @Override
    public synchronized void addWord(String word, int freq) {
        if (needsLoading()) loadDictionary();
        // This is the same length limit loadWords uses: a word this long is dropped silently,
        // going neither to memory nor to the provider.
        if (word.length() >= maxWordLength()) return;
        super.addWord(word, freq);

        // Write a user dictionary word to the user dictionary
        ContentValues values = new ContentValues(5);
        values.put(UserDictionary.Words.WORD, word);
        values.put(UserDictionary.Words.FREQUENCY, freq);
        values.put(UserDictionary.Words.LOCALE, locale);

        values.put(UserDictionary.Words.APP_ID, 0);
        final ContentResolver cr = getContext().getContentResolver();
        // Runs the provider insert on a new thread, so this synchronized method does not wait on
        // provider I/O.
        new Thread("addWord") {
            @Override
            public void run() {
                cr.insert(UserDictionary.Words.CONTENT_URI, values);
            }
        }.start();
        notifyChange(false);
    }

    @Override
    public void loadDictionary() {
        ContentResolver cr = getContext().getContentResolver();
        // Matches rows whose locale is unset as well as rows for this dictionary's locale.
        Cursor c = cr.query(UserDictionary.Words.CONTENT_URI, QUERY_COLUMNS,
                "(locale IS NULL) or (locale=?)", new String[] { locale }, null);
        loadWords(c);
    }

    public final void noOp() {}
}
