/*
 * Robolectric tests for ZipUtils.unzip, which unpacks a ZipInputStream into a folder. Archives are
 * built in memory by two zip helpers and unpacked under the app's files folder, then the written
 * files are read back as bytes or as UTF-8 text. The cases cover a single file, nested folders
 * with and without folder entries, unpacking over existing files, and an entry that points outside
 * the target folder, which must fail with IOException and write nothing.
 */
package com.raltetra.fyngeez.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    static ZipInputStream zip(String name, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the zip stream before its bytes are taken, so the archive's
        // closing records are written.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(data);
            out.closeEntry();
        }
        return new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void unpacksADictionaryArchiveIntoTheLanguageFolder() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dict/ti");
        byte[] words = "ሰላም 200\n".getBytes("UTF-8");
        // This call picks the String, byte[] overload; calls made only with strings go to the
        // varargs one.
        ZipUtils.unzip(zip("ti.dict", words), dir);
        assertArrayEquals(words, Files.readAllBytes(new File(dir, "ti.dict").toPath()));
    }

    /** Entries as name, text pairs; a name ending in / is a folder entry and takes no text. */
    static ZipInputStream zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i++) {
                out.putNextEntry(new ZipEntry(entries[i]));
                if (!entries[i].endsWith("/")) {
                    // A file name uses up the next element as its text, so the index skips past
                    // it. For example ("words/", "a.dict", "x") gives a folder entry and then
                    // a.dict containing x. An odd number of elements that ends on a file name runs
                    // past the array.
                    out.write(entries[++i].getBytes("UTF-8"));
                }
                out.closeEntry();
            }
        }
        return new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void unpacksFilesInFoldersWithOrWithoutFolderEntriesAndAgain() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dict/am");
        ZipUtils.unzip(zip("words/", "words/am.dict", "ሰላም 200\n", "words/more/", "words/more/x.dict", "x"), dir);
        assertEquals("ሰላም 200\n", read(new File(dir, "words/am.dict")));
        assertEquals("x", read(new File(dir, "words/more/x.dict")));

        // A second unpack into a folder that already exists replaces the file's content.
        ZipUtils.unzip(zip("words/", "words/am.dict", "ሰላም 300\n"), dir);      // the folder is there already
        assertEquals("ሰላም 300\n", read(new File(dir, "words/am.dict")));

        // Parent folders must be created even when the archive has no folder entries.
        ZipUtils.unzip(zip("other/deep/am.dict", "ሰላም 400\n"), dir);            // no folder entries at all
        assertEquals("ሰላም 400\n", read(new File(dir, "other/deep/am.dict")));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void refusesAnEntryOutsideTheTargetFolder() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dict/xx");
        try {
            // From files/dict/xx, "../../evil.dict" resolves to files/evil.dict, the dir's
            // grandparent, which is where the catch looks for it.
            ZipUtils.unzip(zip("../../evil.dict", new byte[]{1}), dir);
            fail("entry outside the folder was written");
        } catch (IOException expected) {
            assertFalse(new File(dir.getParentFile().getParentFile(), "evil.dict").exists());
        }
    }
}
