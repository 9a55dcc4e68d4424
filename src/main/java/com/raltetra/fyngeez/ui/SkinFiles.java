package com.raltetra.fyngeez.ui;

import android.content.res.Resources;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class SkinFiles {

    /**
     * Gson for .skn files. A pack's Resources and the cached preview File are run-time handles,
     * not skin settings, so they are neither written nor read.
     */
    private static Gson createConverter() {
        return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getDeclaredClass() == Resources.class || f.getDeclaredClass() == File.class;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
    }

    /**
     * Reads the file as UTF-8 and parses it into a skin; line breaks are normalised to a newline.
     */
    public static Skin readSkin(File jsonFile) throws IOException {
        StringBuilder contentBuilder = new StringBuilder();

        // read json string from file
        try (FileInputStream inputStream = new FileInputStream(jsonFile);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                contentBuilder.append(line).append("\n");
            }
        }

        // convert json string to skin object
        String json = contentBuilder.toString();

        // convert json to java
        Gson converter = createConverter();

        // Returns whatever the converter gives for the text, including for an empty file.
        return converter.fromJson(json, Skin.class);
    }

    /**
     * Conversion and write errors are printed and thrown on as an IOException, so a caller can
     * tell the file failed.
     */
    public static void writeSkin(Skin skin, File jsonFile) throws IOException {
        FileOutputStream outputStream = null;
        InputStream inputStream = null;

        try {
            // convert java object to json
            Gson converter = createConverter();
            String json = converter.toJson(skin);

            // write java json string to file
            outputStream = new FileOutputStream(jsonFile);
            // Encoded as UTF-8, as readSkin decodes it.
            inputStream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));

            byte[] buf = new byte[1024];
            int bytesRead;

            while ((bytesRead = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, bytesRead);
            }

        } catch(Exception ex) {
            ex.printStackTrace();
            throw ex instanceof IOException ? (IOException) ex : new IOException(ex);

        } finally {
            if(outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            if(inputStream != null) {
                inputStream.close();
            }
        }
    }

}
