/*
 * Keeps an in-memory list of EmojiItem texts with the newest at index 0, and writes the whole list
 * to SharedPreferences as a JSON array after every change. getInstance creates the single instance
 * on its first call and loads the stored list into memory. add and clear change memory and then
 * save, while getRecent hands out copies. All public methods synchronize, so callers on different
 * threads see one order.
 */
package com.raltetra.fyngeez.emojikit;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltetra.fyngeez.emoji.EmojiItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently used emojis and letters, newest first, shared by the emoji panel and the Ge'ez
 * recent row. One instance per process; the list is kept in its own preferences file so it
 * survives restarts.
 */
public class EmojiHistory {
    private static final String PREFS_NAME = "emoji_history";
    private static final String KEY_RECENT = "recent";
    private static final int MAX_ITEMS = 50;

    private static EmojiHistory instance;

    private final SharedPreferences prefs;
    private final List<EmojiItem> items = new ArrayList<>();

    private EmojiHistory(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        load();
    }

    public static synchronized EmojiHistory getInstance(Context context) {
        // Keeps the application context rather than the caller's, because the instance lives for
        // the rest of the process.
        if (instance == null)
            instance = new EmojiHistory(context.getApplicationContext());
        return instance;
    }

    /**
     * Moves the item to the front, dropping an older entry with the same text, and keeps at most
     * MAX_ITEMS entries.
     */
    public synchronized void add(EmojiItem item) {
        if (item == null || item.getText() == null)
            return;
        // Walks from the end so that removing index i never shifts an index still to be visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getText().equals(item.getText()))
                items.remove(i);
        }
        items.add(0, item);
        // Example: 50 entries plus a new one make 51, and the oldest one, at index 50, is dropped.
        while (items.size() > MAX_ITEMS)
            items.remove(items.size() - 1);
        save();
    }

    public synchronized void clear() {
        items.clear();
        save();
    }

    /**
     * Returns a new list the caller may change: at most max entries, newest first.
     */
    public synchronized List<EmojiItem> getRecent(int max) {
        // A negative max clamps to 0 and one above the size clamps to the size; for example, 3
        // stored entries with max 9 give 3.
        return new ArrayList<>(items.subList(0, Math.max(0, Math.min(max, items.size()))));
    }

    private void load() {
        String stored = prefs.getString(KEY_RECENT, null);
        if (stored == null)
            return;
        try {
            JSONArray array = new JSONArray(stored);
            // Entries beyond MAX_ITEMS in the stored array are skipped.
            for (int i = 0; i < array.length() && items.size() < MAX_ITEMS; i++)
                items.add(new EmojiItem(array.getString(i)));
        } catch (JSONException e) {
            // an unreadable list starts over empty
            items.clear();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (EmojiItem item : items)
            array.put(item.getText());
        // apply() writes in the background, so the in-memory list is already current while the
        // file catches up.
        prefs.edit().putString(KEY_RECENT, array.toString()).apply();
    }
}
