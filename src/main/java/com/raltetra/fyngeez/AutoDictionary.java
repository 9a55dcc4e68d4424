/*
 * Learns how often each word is used, per locale, in SQLite, and turns those counts into
 * suggestions and validity. addWord raises an in-memory count and queues it in pendingWrites; when
 * a count first reaches the promotion threshold, it also asks the IME to add the word to the user
 * dictionary. flushPendingWrites turns the queue into rows for the shared DatabaseHelper, which
 * stores them on a background thread. loadDictionary rebuilds memory from the table and then
 * reapplies the queue, so counts not yet written survive a reload.
 */
package com.raltetra.fyngeez;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltetra.fyngeez.exception.Logger;
import com.raltetra.fyngeez.utils.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Words the user keeps typing, counted per locale and stored in a small database. A word is
 * suggested and counts as valid from VALIDITY_THRESHOLD uses on; at PROMOTION_THRESHOLD uses it
 * is added to the user dictionary through the IME. Counts are written in the background by
 * flushPendingWrites (also on close).
 */
public class AutoDictionary extends WordListDictionary {
    /**
     * Words with a count below this are neither suggested nor valid.
     */
    static final int VALIDITY_THRESHOLD = 3;
    static final int PROMOTION_THRESHOLD = 6;
    private static final String TAG = "AutoDictionary";

    /**
     * Held weakly so the dictionary does not keep the input method service alive; a cleared
     * reference only skips promotion.
     */
    private final WeakReference<EthiopicIME> ime;
    private final String locale;
    private final DatabaseHelper helper;
    /**
     * Maps each word to its latest count until it is written, so repeated uses between flushes
     * give a single row. Guarded by its own monitor.
     */
    private final HashMap<String, Integer> pendingWrites = new HashMap<>();

    public AutoDictionary(Context context, EthiopicIME ime, String locale, int dicTypeId) {
        super(context, dicTypeId);
        this.ime = new WeakReference<>(ime);
        this.locale = locale == null ? "" : locale;
        helper = DatabaseHelper.getInstance(context);
    }

    @Override
    public void loadDictionary() {
        // Starts empty so a reload replaces the words rather than merging into them.
        clear();
        try {
            Cursor cursor = helper.getReadableDatabase().query("words", new String[]{"word", "freq"},
                    "locale=?", new String[]{locale}, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    super.addWord(cursor.getString(0), cursor.getInt(1));
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException e) {
            // A read failure is logged and leaves only the queued counts, so the keyboard keeps
            // working without stored words.
            Logger.warnWithThrowable(TAG, "Failed to read auto dictionary", e);
        }
        // Queued counts are newer than the table, so they are applied after it and override it.
        synchronized (pendingWrites) {
            for (Map.Entry<String, Integer> entry : pendingWrites.entrySet()) {
                super.addWord(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Counts freq more uses of the word.
     */
    @Override
    public void addWord(String word, int freq) {
        // Single letters and words over the length limit are never counted.
        if (word == null || word.length() < 2 || word.length() > maxWordLength()) {
            return;
        }
        ensureLoaded();
        int count;
        // The read, add and store of the count happen under this lock, so two threads adding the
        // same word cannot lose an increment.
        synchronized (this) {
            int old = Math.max(0, getWordFrequency(word));
            // Counts cap at 255: a word at 254 that gets 2 more uses stores 255.
            count = Math.min(255, old + freq);
            super.addWord(word, count);
            // The sign marks promotion, and it stays positive only when this call crosses the
            // threshold. Old 5 plus 1 gives 6, which stays positive, so the word is promoted. Old
            // 6 plus 1 gives 7, and old 2 plus 1 gives 3; both are negated.
            if (old >= PROMOTION_THRESHOLD || count < PROMOTION_THRESHOLD) {
                count = -count;
            }
        }
        synchronized (pendingWrites) {
            // The queue always gets the real count, whatever the sign.
            pendingWrites.put(word, Math.abs(count));
        }
        if (count > 0) {
            EthiopicIME service = ime.get();
            if (service != null) {
                // Called outside both locks.
                service.addWordToDictionary(word, false);
            }
        }
    }

    @Override
    public void getSuggestions(WordComposer codes, final SuggestionCallback callback, int[] nextLettersFrequencies) {
        if (callback == null) {
            return;
        }
        super.getSuggestions(codes, new SuggestionCallback() {
            @Override
            public boolean onCandidate(char[] word, int wordStart, int wordLength, int score, int source,
                    NgramType ngram, boolean forceCommit, String smartSuffix) {
                // The filter uses the stored use count, not the score from the base search.
                int count = getWordFrequency(new String(word, wordStart, wordLength));
                // Words used fewer than VALIDITY_THRESHOLD times are dropped without reaching
                // callback. Others have their score multiplied by 16 and capped: a base score of
                // 10 gives 160, and 16 or more gives 255.
                if (count < VALIDITY_THRESHOLD) {
                    return true;
                }
                // counts are small; scale them to the 0..255 range of the other dictionaries
                return callback.onCandidate(word, wordStart, wordLength, Math.min(255, score * 16), source,
                        ngram, forceCommit, smartSuffix);
            }
        }, nextLettersFrequencies);
    }

    @Override
    public boolean isValidWord(CharSequence word) {
        // A closed dictionary reports no word valid and does not load.
        if (word == null || isClosed()) {
            return false;
        }
        ensureLoaded();
        return getWordFrequency(word) >= VALIDITY_THRESHOLD;
    }

    /**
     * The queue is copied and cleared under its lock, so a count added during the write lands in
     * the next flush. Each row carries word, locale and freq to match the words table key.
     */
    public void flushPendingWrites() {
        final ArrayList<ContentValues> rows = new ArrayList<>();
        synchronized (pendingWrites) {
            for (Map.Entry<String, Integer> entry : pendingWrites.entrySet()) {
                ContentValues values = new ContentValues(3);
                values.put("word", entry.getKey());
                values.put("locale", locale);
                values.put("freq", entry.getValue());
                rows.add(values);
            }
            pendingWrites.clear();
        }
        // An empty queue writes nothing; otherwise the rows are stored later on a background
        // thread, so this returns before they are in the database.
        helper.write("words", rows);
    }

    @Override
    public void onClose() {
        // Flushes before the base close so the last counts are queued for storage.
        flushPendingWrites();
        super.onClose();
    }

    /**
     * The learned words and word pairs (UserBigramDictionary) share one small database.
     */
    static final class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * One helper per process, created on first use.
         */
        private static DatabaseHelper instance;

        private DatabaseHelper(Context context) {
            // This is version 1 of learned_dict.db; a higher version runs onUpgrade.
            super(context, "learned_dict.db", null, 1);
        }

        static synchronized DatabaseHelper getInstance(Context context) {
            if (instance == null) {
                // Built on the application context, so the singleton holds no activity or service.
                instance = new DatabaseHelper(context.getApplicationContext());
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The key (word, locale) gives one row per word and locale, which the
            // replace-on-conflict writes rely on.
            db.execSQL("CREATE TABLE words (word TEXT NOT NULL, locale TEXT NOT NULL, freq INTEGER NOT NULL, "
                    + "PRIMARY KEY (word, locale))");
            db.execSQL("CREATE TABLE bigrams (prev TEXT NOT NULL, word TEXT NOT NULL, locale TEXT NOT NULL, "
                    + "freq INTEGER NOT NULL, PRIMARY KEY (prev, word, locale))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any upgrade discards all learned words and pairs and starts with empty tables.
            db.execSQL("DROP TABLE IF EXISTS words");
            db.execSQL("DROP TABLE IF EXISTS bigrams");
            onCreate(db);
        }

        /**
         * Stores the rows in table in the background, each replacing the row with the same key.
         */
        void write(final String table, final List<ContentValues> rows) {
            if (rows.isEmpty()) {
                return;
            }
            BackgroundExecutor.execute(() -> {
                try {
                    SQLiteDatabase db = getWritableDatabase();
                    // One transaction per batch, so either all rows are stored or none are.
                    db.beginTransaction();
                    try {
                        for (ContentValues values : rows) {
                            // Replaces the row with the same key, so the stored freq becomes the
                            // queued value rather than a sum.
                            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (RuntimeException e) {
                    // A failed batch is only logged; its rows have already left the queue.
                    Logger.warnWithThrowable(TAG, "Failed to write " + table, e);
                }
            });
        }
    }
}
