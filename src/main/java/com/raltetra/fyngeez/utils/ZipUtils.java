/*
 * Extracts every entry of a zip stream into a destination folder, creating folders as needed and
 * overwriting existing files, then closes the stream. Each entry's path is resolved and checked by
 * entryFile, which throws IOException for any entry that would land outside the folder, stopping
 * extraction with earlier entries already written.
 */
package com.raltetra.fyngeez.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    public static void unzip(ZipInputStream zipStream, File destDir) throws IOException {
        byte[] buffer = new byte[1024];
        ZipEntry ze = zipStream.getNextEntry();
        if (!destDir.exists())
            destDir.mkdirs();
        final File baseDir = destDir;
        while (ze != null) {
            String fileName = ze.getName();
            if (ze.isDirectory()) {
                File file = entryFile(baseDir, destDir, ze.getName());
                if (!file.exists())
                    file.mkdirs();
                // Entry names are full paths from the archive's root, so every entry is resolved
                // against the base; entryFile confines each result to baseDir.
                ze = zipStream.getNextEntry();
                continue;
            }

            File newFile = entryFile(baseDir, destDir, fileName);
            // Archives need not list a file's folders as entries of their own.
            newFile.getParentFile().mkdirs();

            FileOutputStream fos = new FileOutputStream(newFile);

            int len;
            // read returns only the current entry's bytes and -1 at its end; getNextEntry then
            // moves on to the next entry.
            while ((len = zipStream.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

            fos.close();

            ze = zipStream.getNextEntry();
        }


        zipStream.closeEntry();
        zipStream.close();
    }

    private static File entryFile(File baseDir, File dir, String name) throws IOException {
        File file = new File(dir, name);
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Canonical paths resolve ".." segments, and the separator stops a sibling prefix from
        // passing: with base /x/out, entry "../out2/a" gives /x/out2/a, which starts with /x/out
        // but not /x/out/, so it is rejected.
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside the target directory: " + name);
        }
        return file;
    }
}
