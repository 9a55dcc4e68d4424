package com.raltetra.fyngeez;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltetra.fyngeez.exception.Logger;
import com.raltetra.fyngeez.utils.BackgroundExecutor;

import java.util.ArrayList;

/**
 * Word pairs the user typed ("previous word", "word"), per locale, stored in a small database.
 * applyShortcuts offers the words that followed the previous word as bigram candidates; each
 * repetition raises a pair's frequency by STEP up to 127. Writes are queued and stored in the
 * background by flushPendingWrites (also on close).
 */
public class UserBigramDictionary extends TextNormalizer {
    private static final int STEP = 16;
    private static final String TAG = "UserBigramDictionary";

    private final String locale;
    private final DatabaseHelper helper;
    private final ArrayList<Object[]> pendingWrites = new ArrayList<>();

    /**
     * The IME is accepted like the other learning dictionaries; pairs arrive through addBigram.
     */
    public UserBigramDictionary(Context context, EthiopicIME ime, String locale, int dicTypeId) {
        super(context, dicTypeId);
        this.locale = locale == null ? "" : locale;
        helper = DatabaseHelper.getInstance(context);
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
            for (Object[] write : pendingWrites) {
                super.addBigram((String) write[0], (String) write[1], (Integer) write[2]);
            }
        }
    }

    /**
     * Records that word followed prevWord once more.
     */
    public void addBigram(String prevWord, String word) {
        if (prevWord == null || word == null || prevWord.trim().length() == 0 || word.trim().length() == 0) {
            return;
        }
        ensureLoaded();
        String prev = normalize(prevWord.trim());
        int freq;
        synchronized (this) {
            freq = Math.min(127, getBigramFrequency(prev, word) + STEP);
            super.addBigram(prev, word, freq);
        }
        synchronized (pendingWrites) {
            pendingWrites.add(new Object[]{prev, word, freq});
        }
    }

    public void flushPendingWrites() {
        final ArrayList<Object[]> writes;
        synchronized (pendingWrites) {
            if (pendingWrites.isEmpty()) {
                return;
            }
            writes = new ArrayList<>(pendingWrites);
            pendingWrites.clear();
        }
        BackgroundExecutor.execute(() -> {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                db.beginTransaction();
                try {
                    for (Object[] write : writes) {
                        ContentValues values = new ContentValues(4);
                        values.put("prev", (String) write[0]);
                        values.put("word", (String) write[1]);
                        values.put("locale", locale);
                        values.put("freq", (Integer) write[2]);
                        db.insertWithOnConflict("bigrams", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (RuntimeException e) {
                Logger.warnWithThrowable(TAG, "Failed to write bigrams", e);
            }
        });
    }

    @Override
    public void onClose() {
        flushPendingWrites();
        super.onClose();
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        private static DatabaseHelper instance;

        private DatabaseHelper(Context context) {
            super(context, "userbigram_dict.db", null, 1);
        }

        static synchronized DatabaseHelper getInstance(Context context) {
            if (instance == null) {
                instance = new DatabaseHelper(context.getApplicationContext());
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE bigrams (prev TEXT NOT NULL, word TEXT NOT NULL, locale TEXT NOT NULL, "
                    + "freq INTEGER NOT NULL, PRIMARY KEY (prev, word, locale))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS bigrams");
            onCreate(db);
        }
    }
}
