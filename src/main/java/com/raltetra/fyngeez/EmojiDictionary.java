/*
 * Loads emoji lookup data for Amharic or English into the shared DictionaryStore and answers
 * lookups from it; it gives no word suggestions and treats no word as valid. The constructor picks
 * the data by locale and reads it on a background thread, so lookup can run before the store is
 * filled. Any other locale clears the store instead.
 */
package com.raltetra.fyngeez;

import android.content.Context;
import android.content.res.Resources;

import com.raltetra.fyngeez.emoji.DictionaryStore;
import com.raltetra.fyngeez.utils.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class EmojiDictionary extends BaseDictionary {
    /**
     * True only while loadEmojiData runs; it is set back to false even when reading or parsing
     * fails.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    public EmojiDictionary(Context context, Locale locale) {
        super();
        initialize(context, locale);
    }

    private void loadEmojiData(Locale locale, Context context) {
        loading.set(true);

        boolean isAmharic = "am".equals(locale.getLanguage());
        Resources resources = context.getResources();
        int emojiId = isAmharic ? R.raw.emoji_am : R.raw.emoji_en;
        // Amharic gets its own resource; every other language that reaches here, which initialize
        // limits to English, gets the English one.
        InputStream inputStream = resources.openRawResource(emojiId);
        try {
            int n;
            byte[] buffer = new byte[32 * 1024];

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads the whole resource into memory in 32 KB chunks before decoding, so a
            // multi-byte UTF-8 character split across chunks still decodes correctly.
            while ((n = inputStream.read(buffer, 0, buffer.length)) > 0) {
                bytes.write(buffer, 0, n);
            }
            inputStream.close();

            String text = bytes.toString("UTF-8");
            com.google.gson.JsonObject json = new com.google.gson.JsonParser().parse(text).getAsJsonObject();
            DictionaryStore.getInstance().load(json);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }

        loading.set(false);
    }

    private void initialize(final Context context,
                            final Locale locale) {
        // For example, Locale("fr") or a null locale clears the store and starts no load.
        if (locale == null || !("am".equals(locale.getLanguage()) ||
                "en".equals(locale.getLanguage()))) {
            DictionaryStore.getInstance().clear();
            return;
        }

        BackgroundExecutor.execute(() -> loadEmojiData(locale, context));
    }

    @Override
    public void getSuggestions(WordComposer codes, SuggestionCallback callback, int[] nextLettersFrequencies) {
    }

    @Override
    public boolean isValidWord(CharSequence word) {
        return false;
    }

    public String[] lookup(CharSequence word, CharSequence prevWord) {
        // Both words are lowercased with the default locale before the store is searched; a null
        // previous word is passed on as null.
        return DictionaryStore.getInstance().lookup(word.toString().toLowerCase(),
                (prevWord == null ? null : prevWord.toString().toLowerCase()));
    }

    @Override
    public void onClose() {
    }
}
