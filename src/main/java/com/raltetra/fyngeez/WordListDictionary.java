/*
 * Keeps a word list in memory for completion, neighbouring-key and prefix-letter lookups, plus
 * follow-up words for a previous word. Words sit in a TreeMap under their normalized key, so all
 * words starting with some letters form one sub-range of it, while frequencies holds each exact
 * spelling once. Loading is lazy: requiresReload starts true, notifyChange or release sets it, and
 * ensureLoaded runs loadDictionary once under the lock before a lookup on an open dictionary.
 * Lookups gather candidates while holding the lock and pass them to the callback only after
 * releasing it, stopping as soon as the callback returns false.
 */
package com.raltetra.fyngeez;

import android.content.Context;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * In-memory word list dictionary. Words are kept with their frequency (0 to 255) under a
 * normalized key (lower case, accents removed), so lookups ignore case and accents. Optional word
 * pairs (bigrams) are offered by getBigramSuggestions for the word that came before.
 */
public class WordListDictionary extends BaseDictionary {
    /**
     * Ethiopic one-letter prefixes (yä, lä, bä, kä) that may stand before a whole word.
     */
    private static final char[] PREFIX_LETTERS = {'\u12e8', '\u1208', '\u1260', '\u12a8'};

    /**
     * The default limit returned by maxWordLength; addWord silently drops longer words, and
     * maxWordLength is public and not final, so a subclass can change the limit.
     */
    private static final int MAX_WORD_LENGTH = 48;

    private final Context context;
    private final int dicTypeId;
    /** normalized key -> words with that key */
    private final TreeMap<String, ArrayList<String>> words = new TreeMap<>();
    /**
     * Keyed by the exact spelling, so its size is the number of distinct words; every key here
     * also appears once in one of the lists in words.
     */
    private final HashMap<String, Integer> frequencies = new HashMap<>();
    /** normalized previous word -> (next word -> frequency) */
    private final HashMap<String, HashMap<String, Integer>> bigrams = new HashMap<>();
    /**
     * Volatile because notifyChange and needsLoading touch it without the lock; it starts true so
     * the first lookup after open loads the list.
     */
    private volatile boolean requiresReload = true;

    public WordListDictionary(Context context, int dicTypeId) {
        this.context = context;
        this.dicTypeId = dicTypeId;
    }

    public Context getContext() {
        return context;
    }

    public int getDicTypeId() {
        return dicTypeId;
    }

    public int maxWordLength() {
        return MAX_WORD_LENGTH;
    }

    /**
     * Fills the word list. This base has no source of its own; subclasses read theirs here.
     */
    public void loadDictionary() {
    }

    /**
     * true marks the contents as stale so they are reloaded before the next lookup; false marks
     * them as current.
     */
    public void notifyChange(boolean changed) {
        // Not synchronized: a true set while another thread is loading survives, because
        // ensureLoaded clears the flag before calling loadDictionary and so loads once more on the
        // next lookup.
        requiresReload = changed;
    }

    public boolean needsLoading() {
        return requiresReload;
    }

    @Override
    public void open() {
        ensureLoaded();
    }

    protected synchronized void ensureLoaded() {
        // A closed dictionary never loads. Clearing the flag first also means a loadDictionary
        // that throws is not retried until the flag is set again.
        if (requiresReload && !isClosed()) {
            requiresReload = false;
            loadDictionary();
        }
    }

    /**
     * Leaves requiresReload alone, so after clear on its own the list stays empty until
     * notifyChange(true) or release.
     */
    public synchronized void clear() {
        words.clear();
        frequencies.clear();
        bigrams.clear();
    }

    /**
     * Drops the loaded words; they are read again on the next lookup.
     */
    public synchronized void release() {
        clear();
        requiresReload = true;
    }

    public synchronized int getSize() {
        return frequencies.size();
    }

    /**
     * Adds a word, or raises the frequency of a known word to freq when that is higher.
     */
    public synchronized void addWord(String word, int freq) {
        // Null, empty or over-long words are dropped without notice.
        if (word == null || word.length() == 0 || word.length() > maxWordLength()) {
            return;
        }
        // A known word only ever gains frequency and is not added to its key list a second time:
        // addWord("selam", 10) then addWord("selam", 5) keeps 10.
        Integer old = frequencies.get(word);
        if (old != null) {
            if (old < freq) {
                frequencies.put(word, freq);
            }
            return;
        }
        frequencies.put(word, freq);
        // Spellings that differ only by case or accent share one list, e.g. "Café" and "cafe" both
        // under "cafe".
        String key = normalize(word);
        ArrayList<String> list = words.get(key);
        if (list == null) {
            list = new ArrayList<>(1);
            words.put(key, list);
        }
        list.add(word);
    }

    public synchronized int getWordFrequency(CharSequence word) {
        if (word == null) {
            return -1;
        }
        // An exact spelling wins before any case-folded match is tried.
        Integer freq = frequencies.get(word.toString());
        if (freq != null) {
            return freq;
        }
        // a lower-case word typed with a capital first letter still counts
        ArrayList<String> list = words.get(normalize(word));
        if (list != null) {
            for (String known : list) {
                if (known.equalsIgnoreCase(word.toString())) {
                    // Only case is ignored here, not accents: with just "café" stored, "cafe"
                    // finds the list under "cafe" but no equalsIgnoreCase match, so the result is
                    // -1.
                    return frequencies.get(known);
                }
            }
        }
        return -1;
    }

    public synchronized void addBigram(String prevWord, String word, int freq) {
        if (prevWord == null || word == null || prevWord.length() == 0 || word.length() == 0) {
            return;
        }
        // The previous word is folded for the key but the next word is stored as given, so "Selam"
        // and "selam" as next words are two entries.
        String key = normalize(prevWord);
        HashMap<String, Integer> next = bigrams.get(key);
        if (next == null) {
            next = new HashMap<>();
            bigrams.put(key, next);
        }
        Integer old = next.get(word);
        // Same rule as addWord: a repeated pair keeps the higher frequency.
        if (old == null || old < freq) {
            next.put(word, freq);
        }
    }

    public synchronized int getBigramFrequency(String prevWord, String word) {
        // Returns 0 both for an unknown previous word and for an unknown pair.
        HashMap<String, Integer> next = bigrams.get(normalize(prevWord));
        if (next == null) {
            return 0;
        }
        Integer freq = next.get(word);
        return freq == null ? 0 : freq;
    }

    /**
     * Reports the words known to follow prevWord as bigram candidates, with scores up to 127.
     */
    public void getBigramSuggestions(CharSequence prevWord, SuggestionCallback callback) {
        if (prevWord == null || prevWord.length() == 0 || callback == null || isClosed()) {
            return;
        }
        ensureLoaded();
        ArrayList<Map.Entry<String, Integer>> found;
        synchronized (this) {
            // The previous word is trimmed here before folding, unlike in getBigramFrequency.
            HashMap<String, Integer> next = bigrams.get(normalize(prevWord.toString().trim()));
            if (next == null) {
                return;
            }
            // The entries are copied so the callback runs without the lock and the bigram map may
            // change meanwhile.
            found = new ArrayList<>(next.entrySet());
        }
        for (Map.Entry<String, Integer> entry : found) {
            char[] chars = entry.getKey().toCharArray();
            // Scores are clamped to 1..127: a stored 300 is reported as 127 and a stored 0 as 1.
            int score = Math.max(1, Math.min(127, entry.getValue()));
            if (!callback.onCandidate(chars, 0, chars.length, score, dicTypeId, NgramType.BIGRAM, false, null)) {
                return;
            }
        }
    }

    /**
     * Offers words that start with the typed word (score twice the frequency), words whose
     * letters match the typed keys or their neighbours (the frequency), and, for a typed word
     * starting with an Ethiopic prefix letter, the prefix joined to a known word (half the
     * frequency, with the known word as suffix).
     */
    @Override
    public void getSuggestions(WordComposer codes, SuggestionCallback callback, int[] nextLettersFrequencies) {
        if (codes == null || callback == null || isClosed()) {
            return;
        }
        ensureLoaded();
        String typed = codes.getTypedWord().toString();
        if (typed.length() == 0) {
            return;
        }
        String typedKey = normalize(typed);
        ArrayList<Object[]> found = new ArrayList<>();
        synchronized (this) {
            // completions of the typed word
            for (Map.Entry<String, ArrayList<String>> entry : prefixRange(typedKey).entrySet()) {
                for (String word : entry.getValue()) {
                    // The range includes the typed key itself, so an exact word is offered too; a
                    // frequency of 40 scores 80, and 0 scores 1.
                    found.add(new Object[]{word, Math.max(1, frequencies.get(word) * 2), null});
                    // Counts, for each longer completion, the folded letter right after the typed
                    // part: typed "se" with key "selam" adds one at index 'l'. Keys have the
                    // word's length since folding is per char, so charAt is in range; letters
                    // beyond the array size are not counted.
                    if (nextLettersFrequencies != null && word.length() > typed.length()) {
                        char next = entry.getKey().charAt(typedKey.length());
                        if (next < nextLettersFrequencies.length) {
                            nextLettersFrequencies[next]++;
                        }
                    }
                }
            }
            // words typed with a neighbouring key
            if (typed.length() >= 2) {
                int[] first = codes.getCodesAt(0);
                if (first != null) {
                    for (int code : first) {
                        if (code <= 0) {
                            continue;
                        }
                        // Each positive alternative for the first keystroke opens its own key
                        // range by its folded first letter.
                        String start = normalize(String.valueOf((char) code));
                        for (Map.Entry<String, ArrayList<String>> entry : prefixRange(start).entrySet()) {
                            String key = entry.getKey();
                            // Keys that start with the typed key were already offered as
                            // completions above, and every key must match the alternatives of each
                            // typed position.
                            if (key.startsWith(typedKey) || !matchesCodes(key, codes, typedKey.length())) {
                                continue;
                            }
                            for (String word : entry.getValue()) {
                                found.add(new Object[]{word, Math.max(1, frequencies.get(word)), null});
                            }
                        }
                    }
                }
            }
            // an Ethiopic prefix letter in front of a known word
            if (typed.length() >= 2 && isPrefixLetter(typed.charAt(0))) {
                String rest = typedKey.substring(1);
                for (Map.Entry<String, ArrayList<String>> entry : prefixRange(rest).entrySet()) {
                    for (String word : entry.getValue()) {
                        found.add(new Object[]{typed.charAt(0) + word,
                                Math.max(1, frequencies.get(word) / 2), word});
                    }
                }
            }
        }
        // Candidates reach the callback in this order: completions, neighbour matches, prefixed
        // words.
        for (Object[] candidate : found) {
            char[] chars = ((String) candidate[0]).toCharArray();
            if (!callback.onCandidate(chars, 0, chars.length, (Integer) candidate[1], dicTypeId,
                    NgramType.UNIGRAM, false, (String) candidate[2])) {
                return;
            }
        }
    }

    @Override
    public boolean isValidWord(CharSequence word) {
        if (word == null || word.length() == 0 || isClosed()) {
            return false;
        }
        ensureLoaded();
        // getWordFrequency gives -1 only for unknown words, so a stored frequency of 0 still
        // counts as valid.
        return getWordFrequency(word) >= 0;
    }

    @Override
    public void onClose() {
        // Does not set requiresReload; ensureLoaded never loads while closed anyway.
        clear();
    }

    private SortedMap<String, ArrayList<String>> prefixRange(String prefix) {
        if (prefix.length() == 0) {
            return new TreeMap<>();
        }
        return words.subMap(prefix, prefix + Character.MAX_VALUE);
    }

    /**
     * The key is at least as long as the typed word and each of its first letters is one of the
     * codes the keystroke at that position allows.
     */
    private static boolean matchesCodes(String key, WordComposer codes, int length) {
        // Shorter keys fail at once, so charAt below stays in range.
        if (key.length() < length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            int[] alternatives = codes.getCodesAt(i);
            if (alternatives == null) {
                return false;
            }
            boolean hit = false;
            char keyChar = key.charAt(i);
            for (int code : alternatives) {
                // Each code is folded like the stored keys, so an upper-case or accented
                // alternative matches its plain letter.
                if (code > 0 && normalizeChar((char) code) == keyChar) {
                    hit = true;
                    break;
                }
            }
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    private static boolean isPrefixLetter(char c) {
        for (char prefix : PREFIX_LETTERS) {
            if (prefix == c) {
                return true;
            }
        }
        return false;
    }

    static String normalize(CharSequence word) {
        StringBuilder builder = new StringBuilder(word.length());
        for (int i = 0; i < word.length(); i++) {
            builder.append(normalizeChar(word.charAt(i)));
        }
        return builder.toString();
    }

    /**
     * Folds case and removes accents: 'É' and 'e' both give 'e'. Other characters, Ethiopic
     * letters among them, are only lower-cased.
     */
    public static char normalizeChar(char c) {
        char lower = Character.toLowerCase(c);
        // Only 0xC0 to 0x24F (Latin-1 Supplement and Latin Extended-A and -B) is decomposed;
        // everything else is returned just lower-cased.
        if (lower < 0xc0 || lower > 0x24f) {
            return lower;
        }
        String decomposed = Normalizer.normalize(String.valueOf(lower), Normalizer.Form.NFD);
        // NFD puts the base letter first: 'É' lower-cases to 'é', which decomposes into 'e' plus a
        // combining accent, so 'e' is returned.
        return decomposed.length() > 0 ? decomposed.charAt(0) : lower;
    }
}
