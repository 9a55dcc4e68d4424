/*
 * Holds the current word-to-emoji map as a single shared instance. load builds a fresh map, trims
 * and lower-cases the keys and drops entries with no usable values, then replaces the volatile
 * reference in one write; lookup reads that reference once, so a lookup never sees a half-built
 * map.
 */
package com.raltetra.fyngeez.emoji;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared word-to-emoji map of the current input language. The JSON object maps a lower-case word,
 * or a "previous word" pair separated by one space, to an emoji string or an array of them:
 * {"happy": ["😀", "😊"], "good night": "🌙"}. The map is filled on a background thread while
 * suggestion code reads it, so a load builds a new map and swaps it in whole.
 */
public final class DictionaryStore {
    private static final DictionaryStore instance = new DictionaryStore();

    private volatile Map<String, String[]> emojis = Collections.emptyMap();

    private DictionaryStore() {
    }

    public static DictionaryStore getInstance() {
        return instance;
    }

    public void load(JsonObject json) {
        HashMap<String, String[]> map = new HashMap<>();
        if (json != null) {
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                String[] values = toStrings(entry.getValue());
                if (values.length > 0) {
                    // Keys that match after trimming and lower-casing collide, e.g. "Happy" and
                    // "happy "; the one read later from entrySet replaces the other.
                    map.put(entry.getKey().trim().toLowerCase(), values);
                }
            }
        }
        emojis = map;
    }

    public void clear() {
        emojis = Collections.emptyMap();
    }

    /**
     * Emoji for the pair "prevWord word" when known, else for the word alone; null when none.
     */
    public String[] lookup(String word, String prevWord) {
        if (word == null) {
            return null;
        }
        // Read once so both gets below use the same map even if load swaps it in between.
        Map<String, String[]> map = emojis;
        String[] found = null;
        if (prevWord != null && prevWord.length() > 0) {
            // Only keys are lower-cased at load, never the arguments here, so callers must pass
            // lower-case words: "Happy" finds nothing under "happy".
            found = map.get(prevWord.trim() + " " + word.trim());
        }
        if (found == null) {
            found = map.get(word.trim());
        }
        // A copy is returned so callers cannot change the stored arrays.
        return found == null ? null : found.clone();
    }

    private static String[] toStrings(JsonElement element) {
        ArrayList<String> list = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (JsonElement item : array) {
                // Nested arrays, objects and nulls are skipped, as are empty strings; numbers and
                // booleans are kept as their text.
                if (item.isJsonPrimitive() && item.getAsString().length() > 0) {
                    list.add(item.getAsString());
                }
            }
        } else if (element != null && element.isJsonPrimitive() && element.getAsString().length() > 0) {
            list.add(element.getAsString());
        }
        return list.toArray(new String[0]);
    }
}
