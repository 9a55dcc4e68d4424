/*
 * Resolves per-language dictionary locations under the app's private "dict" folder, creating that
 * folder on demand but not the per-language entry.
 */
package com.raltetra.fyngeez.utils;

import com.raltetra.fyngeez.FynGeezApp;

import java.io.File;

public class DictionaryFiles {

    public static File dictFile(String language) {
        return new File(dictDirectory(), language);
    }

    /**
     * The folder files/dict/&lt;language&gt; that holds the downloaded .dict files of a language.
     */
    public static File getDictionaryDir(String language) {
        return dictFile(language);
    }

    /**
     * Checked on every call, so the folder is made again if it was removed since the last call.
     */
    private static File dictDirectory() {
        File directory = new File(FynGeezApp.getInstance().getFilesDir(), "dict");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }
}
