/*
 * Fills a word list from plain text sources, either bundled raw resources or files, and gates
 * lookups on a loaded flag. open() calls ensureLoaded, which reads every source through
 * loadDictionary, and readWords turns each line into a word and a frequency. Until loading
 * finishes, and again after close, getSuggestions offers nothing and isValidWord returns false.
 */
package com.raltetra.fyngeez;

import android.content.Context;

import com.raltetra.fyngeez.exception.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * The main dictionary of a language, read from the bundled raw resources listed in
 * words_dict_array_&lt;lang&gt; or from the downloaded files/dict/&lt;lang&gt;/*.dict files.
 * Both use the same plain format: UTF-8 text, one word per line, most frequent first; a line may
 * give the frequency (0 to 255) after a tab ("word\t200"); empty lines and lines starting with '#'
 * are skipped. Without a frequency, the first word gets 255 and later ones less, down to 1.
 * open() reads the words (DictionaryAsyncLoader calls it on a worker thread); until then the
 * dictionary offers nothing and knows no word.
 */
public class BinaryDictionary extends WordListDictionary {
    private static final String TAG = "BinaryDictionary";

    private final int[] resIds;
    private final File[] files;
    /**
     * Volatile because it is set on the loading thread and read on the input thread; it becomes
     * true only after all words are added.
     */
    private volatile boolean loaded;

    public BinaryDictionary(Context context, int[] resIds, int dicTypeId) {
        super(context, dicTypeId);
        // The resource form leaves files null, and loadDictionary picks the source by whether
        // resIds is non-null.
        this.resIds = resIds == null ? new int[0] : resIds;
        this.files = null;
    }

    public BinaryDictionary(Context context, File[] files, int dicTypeId) {
        super(context, dicTypeId);
        this.resIds = null;
        this.files = files == null ? new File[0] : files;
    }

    @Override
    public void open() {
        ensureLoaded();
    }

    /**
     * Reads every source; a source that cannot be read fails the whole load, so the loader
     * closes the dictionary.
     */
    @Override
    public void loadDictionary() {
        clear();
        try {
            if (resIds != null) {
                for (int id : resIds) {
                    // An id of 0 names no resource and is passed over.
                    if (id == 0) {
                        continue;
                    }
                    readWords(getContext().getResources().openRawResource(id));
                }
            } else {
                for (File file : files) {
                    readWords(new FileInputStream(file));
                }
            }
        } catch (IOException e) {
            // Any unreadable source discards what was already read, so a partial dictionary is
            // never used.
            clear();
            Logger.warnWithThrowable(TAG, "Failed to read dictionary", e);
            throw new IllegalStateException("Dictionary could not be read", e);
        }
        // Not reached when the load throws, so loaded stays false.
        loaded = true;
        Logger.debug(TAG, "Loaded " + getSize() + " words");
    }

    private void readWords(InputStream in) throws IOException {
        // Sources are read as UTF-8 whatever the platform default is.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
        try {
            String line;
            int rank = 0;
            while ((line = reader.readLine()) != null) {
                // A byte order mark is stripped only while no word has been read yet, that is, at
                // the start of the source.
                if (rank == 0 && line.length() > 0 && line.charAt(0) == '\ufeff') {
                    line = line.substring(1);
                }
                line = line.trim();
                if (line.length() == 0 || line.charAt(0) == '#') {
                    continue;
                }
                int tab = line.indexOf('\t');
                // The text after the tab is the frequency, and the word is trimmed of spaces
                // around it.
                String word = tab < 0 ? line : line.substring(0, tab).trim();
                // Four words share each frequency step: ranks 0 to 3 get 255, rank 100 gets 230,
                // and from rank 1016 on every word gets 1.
                int freq = Math.max(1, 255 - rank / 4);
                if (tab >= 0) {
                    try {
                        // An explicit frequency is clamped: "word\t300" gives 255 and "word\t-5"
                        // gives 0. Text that is not a number keeps the rank value.
                        freq = Math.max(0, Math.min(255, Integer.parseInt(line.substring(tab + 1).trim())));
                    } catch (NumberFormatException e) {
                        // keep the rank-based frequency
                    }
                }
                addWord(word, freq);
                // Rank counts every word, including those with an explicit frequency, so they also
                // push later words down.
                rank++;
            }
        } finally {
            reader.close();
        }
    }

    public boolean isLoaded() {
        return loaded && !isClosed();
    }

    @Override
    public void getSuggestions(WordComposer codes, SuggestionCallback callback, int[] nextLettersFrequencies) {
        if (!isLoaded()) {
            return;
        }
        super.getSuggestions(codes, callback, nextLettersFrequencies);
    }

    @Override
    public boolean isValidWord(CharSequence word) {
        return isLoaded() && super.isValidWord(word);
    }

    @Override
    public void onClose() {
        loaded = false;
        super.onClose();
    }
}
