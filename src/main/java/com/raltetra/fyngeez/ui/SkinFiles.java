package com.raltetra.fyngeez.ui;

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
     * Reads the file as UTF-8 and parses it into a skin; line breaks are normalised to a newline.
     */
    public static Skin readSkin(File jsonFile) throws IOException {
        StringBuilder contentBuilder = new StringBuilder();

        // read json string from file
        FileInputStream inputStream = new FileInputStream(jsonFile);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

        String line;
        while ((line = reader.readLine()) != null) {
            contentBuilder.append(line).append("\n");
        }

        // convert json string to skin object
        String json = contentBuilder.toString();

        // convert json to java
        c.b.e.e_2 converter = new c.b.e.e_2();

        // Returns whatever the converter gives for the text, including for an empty file.
        Skin skin = converter.i(json, Skin.class);
        return skin;
    }

    /**
     * Conversion and write errors are printed and not thrown, so a caller cannot tell the file
     * failed; only close errors reach it.
     */
    public static void writeSkin(Skin skin, File jsonFile) throws IOException {
        FileOutputStream outputStream = null;
        InputStream inputStream = null;

        try {
            // convert java object to json
            c.b.e.e_2 converter = new c.b.e.e_2();
            String json = converter.r(skin);

            // write java json string to file
            outputStream = new FileOutputStream(jsonFile);
            // Encodes with the platform default charset, while readSkin decodes as UTF-8.
            inputStream = new ByteArrayInputStream(json.getBytes());

            byte[] buf = new byte[1024];
            int bytesRead;

            while ((bytesRead = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, bytesRead);
            }

        } catch(Exception ex) {
            ex.printStackTrace();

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
