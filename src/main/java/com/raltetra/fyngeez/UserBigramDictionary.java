/*
 * Learns which word follows which, per locale, in the bigrams table of the database shared with
 * AutoDictionary. addBigram raises a pair's frequency in memory and appends the new row to
 * pendingWrites. flushPendingWrites hands a copy of that list to the helper, which stores it in
 * the background. loadDictionary rebuilds memory from the table and then replays the queued rows,
 * so pairs not yet stored survive a reload.
 */
package com.raltetra.fyngeez;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltetra.fyngeez.exception.Logger;

import java.util.ArrayList;

/**
 * Word pairs the user typed ("previous word", "word"), per locale, stored in a small database.
 * getBigramSuggestions offers the words that followed the previous word as bigram candidates; each
 * repetition raises a pair's frequency by STEP up to 127. Writes are queued and stored in the
 * background by flushPendingWrites (also on close).
 */
public class UserBigramDictionary extends WordListDictionary {
    private static final int STEP = 16;
    private static final String TAG = "UserBigramDictionary";

    private final String locale;
    private final AutoDictionary.DatabaseHelper helper;
    /**
     * Every repetition is a separate row. Rows for the same pair are written in order, so the last
     * one, which holds the highest frequency, replaces the others.
     */
    private final ArrayList<ContentValues> pendingWrites = new ArrayList<>();

    /**
     * The IME is accepted like the other learning dictionaries; pairs arrive through addBigram.
     */
    public UserBigramDictionary(Context context, EthiopicIME ime, String locale, int dicTypeId) {
        super(context, dicTypeId);
        // A null locale becomes an empty string, so rows still fill the NOT NULL locale column.
        this.locale = locale == null ? "" : locale;
        helper = AutoDictionary.DatabaseHelper.getInstance(context);
    }

    @Override
    public void loadDictionary() {
        clear();
        try {
            Cursor cursor = helper.getReadableDatabase().query("bigrams", new String[]{"prev", "word", "freq"},
                    "locale=?", new String[]{locale}, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    super.addBigram(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException e) {
            Logger.warnWithThrowable(TAG, "Failed to read bigrams", e);
        }
        synchronized (pendingWrites) {
            for (ContentValues write : pendingWrites) {
                super.addBigram(write.getAsString("prev"), write.getAsString("word"), write.getAsInteger("freq"));
            }
        }
    }

    /**
     * Records that word followed prevWord once more.
     */
    public void addBigram(String prevWord, String word) {
        // A missing or blank word on either side records nothing.
        if (prevWord == null || word == null || prevWord.trim().length() == 0 || word.trim().length() == 0) {
            return;
        }
        ensureLoaded();
        // Only the previous word is trimmed and normalized; word is stored as given, so the pair
        // key depends on its exact form.
        String prev = normalize(prevWord.trim());
        int freq;
        synchronized (this) {
            // Each repetition adds STEP under this lock, so concurrent calls cannot lose one. A
            // pair at 112 reaches the cap of 127 on its next use and stays there.
            freq = Math.min(127, getBigramFrequency(prev, word) + STEP);
            super.addBigram(prev, word, freq);
        }
        ContentValues values = new ContentValues(4);
        values.put("prev", prev);
        values.put("word", word);
        values.put("locale", locale);
        values.put("freq", freq);
        synchronized (pendingWrites) {
            pendingWrites.add(values);
        }
    }

    public void flushPendingWrites() {
        final ArrayList<ContentValues> writes;
        synchronized (pendingWrites) {
            // The queue is copied and cleared under its lock, so pairs added during the background
            // write go to the next flush.
            writes = new ArrayList<>(pendingWrites);
            pendingWrites.clear();
        }
        helper.write("bigrams", writes);
    }

    @Override
    public void onClose() {
        // Queues the last pairs for storage before the base close.
        flushPendingWrites();
        super.onClose();
    }
}
