package com.raltetra.fyngeez.utils;

import static org.junit.Assert.assertArrayEquals;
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
        ZipUtils.unzip(zip("ti.dict", words), dir);
        assertArrayEquals(words, Files.readAllBytes(new File(dir, "ti.dict").toPath()));
    }

    @Test
    public void refusesAnEntryOutsideTheTargetFolder() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dict/xx");
        try {
            ZipUtils.unzip(zip("../../evil.dict", new byte[]{1}), dir);
            fail("entry outside the folder was written");
        } catch (IOException expected) {
            assertFalse(new File(dir.getParentFile().getParentFile(), "evil.dict").exists());
        }
    }
}
