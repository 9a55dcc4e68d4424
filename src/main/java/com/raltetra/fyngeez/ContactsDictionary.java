/*
 * Builds a word list from the contact names on the device. The constructor and load() queue
 * ensureLoaded on a background thread, and it runs loadDictionary. That method queries display
 * names, splits them into words and adds each at one fixed frequency. The loaded flag gates
 * getSuggestions and isValidWord, so nothing is offered before the first successful read or after
 * close.
 */
package com.raltetra.fyngeez;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.raltetra.fyngeez.exception.Logger;
import com.raltetra.fyngeez.utils.BackgroundExecutor;

/**
 * The words of the contact names on the device, so names are suggested and count as valid. Needs
 * READ_CONTACTS: without it the dictionary stays empty until load() is called after the user
 * grants it. Names are read in the background; until then it offers nothing.
 */
public class ContactsDictionary extends WordListDictionary {
    private static final String TAG = "ContactsDictionary";
    /**
     * Every name word gets this frequency, however often it appears among contacts.
     */
    private static final int NAME_FREQUENCY = 128;

    /**
     * Volatile because it is written on the background thread and read on the input thread.
     */
    private volatile boolean loaded;

    public ContactsDictionary(Context context, int dicTypeId) {
        super(context, dicTypeId);
        if (hasPermission()) {
            load();
        }
    }

    public boolean hasPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads the contact names again on a background thread.
     */
    public void load() {
        // notifyChange(true) runs on the calling thread before the read is queued.
        notifyChange(true);
        BackgroundExecutor.execute(this::ensureLoaded);
    }

    @Override
    public void loadDictionary() {
        // Without the permission nothing changes: earlier words and the flag are kept.
        if (!hasPermission()) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            // Cleared only after the query returned, so a failing query leaves the earlier names
            // in place.
            clear();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (name == null) {
                        continue;
                    }
                    // "Anna Marie Lee" gives Anna, Marie and Lee; one-letter parts such as
                    // initials are skipped.
                    for (String part : name.trim().split("\\s+")) {
                        if (part.length() > 1) {
                            addWord(part, NAME_FREQUENCY);
                        }
                    }
                }
            }
            // Set even when the provider returned no cursor, which leaves an empty but loaded
            // dictionary.
            loaded = true;
        } catch (RuntimeException e) {
            Logger.warnWithThrowable(TAG, "Failed to read contacts", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void getSuggestions(WordComposer codes, SuggestionCallback callback, int[] nextLettersFrequencies) {
        if (loaded) {
            super.getSuggestions(codes, callback, nextLettersFrequencies);
        }
    }

    @Override
    public boolean isValidWord(CharSequence word) {
        return loaded && super.isValidWord(word);
    }

    @Override
    public void onClose() {
        loaded = false;
        super.onClose();
    }
}
