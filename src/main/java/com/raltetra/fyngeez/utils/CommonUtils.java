/*
 * Static helpers the keyboard service calls directly: reading the font settings from shared
 * preferences into a FontData, checking that a directory holds a usable dictionary file, firing a
 * one-shot vibration that reports whether it ran, and testing whether text is made only of
 * symbols. The class keeps no state beyond its constants, so its methods can be called in any
 * order and from any place that has the needed Android objects.
 */
package com.raltetra.fyngeez.utils;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.raltetra.fyngeez.ui.FontData;

import java.io.File;

/**
 * Small helpers of the keyboard service.
 */
public final class CommonUtils {
    /**
     * Base address of the dictionary download service (the service adds "/kbdictv2.php?l=<lang>").
     * The real address is not part of this tree; this reserved placeholder host can be pointed at
     * a server through ServerAddress.
     */
    public static final String SERVER_URL = "https://dictionaries.example";

    /** Keyboard font used when the user picked none: the bundled Ethiopic font asset. */
    public static final String DEFAULT_FONT = "DroidSansEthiopic-Regular.ttf";

    private CommonUtils() {
    }

    /**
     * The keyboard font settings: font asset, text size change and the system-font switch.
     */
    public static FontData loadFontData(SharedPreferences prefs) {
        // Missing keys fall back to DEFAULT_FONT, a size change of 0 and the system font switched
        // off, so a fresh install gets the bundled font at its normal size.
        return new FontData(prefs.getString("keyboard_font", DEFAULT_FONT),
                prefs.getInt("keyboard_font_size_delta", 0),
                prefs.getBoolean("keyboard_use_system_font", false));
    }

    /**
     * A dictionary directory is usable when it holds at least one readable, non-empty .dict file.
     */
    public static boolean isValidDictionaryDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        // listFiles returns null when the directory can't be read or an I/O error occurs, and that
        // counts as having no dictionary.
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            // The first match ends the scan; an empty or unreadable .dict file is passed over, and
            // subdirectories are not searched.
            if (file.isFile() && file.getName().endsWith(".dict") && file.canRead() && file.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Vibrates for intensity milliseconds; strong asks for the full amplitude where the device
     * supports amplitudes. Returns false when the device cannot vibrate or refuses, so the caller
     * can fall back to view haptics.
     */
    public static boolean vibrate(Vibrator vibrator, int intensity, boolean strong) {
        // A zero or negative duration means vibration is off, so the device is never asked.
        if (vibrator == null || intensity <= 0) {
            return false;
        }
        try {
            if (!vibrator.hasVibrator()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                // 255 is the highest amplitude VibrationEffect accepts; a non-strong tap, or a
                // device without amplitude control, gets the device's default strength.
                int amplitude = strong && vibrator.hasAmplitudeControl() ? 255 : VibrationEffect.DEFAULT_AMPLITUDE;
                vibrator.vibrate(VibrationEffect.createOneShot(intensity, amplitude));
            } else {
                // Before API 26 there is no amplitude, so strong has no effect here.
                vibrator.vibrate(intensity);
            }
            return true;
        } catch (RuntimeException e) {
            // A missing VIBRATE permission or a vibrator service failure.
            return false;
        }
    }

    /**
     * True for non-empty text without any letter or digit, such as punctuation or an emoji.
     */
    public static boolean isSymbol(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String string = text.toString();
        // The loop steps by code point rather than by char, so a surrogate pair such as an emoji
        // is tested as one character; "a!" returns false at 'a', while "?!" returns true.
        for (int i = 0; i < string.length(); ) {
            int codePoint = string.codePointAt(i);
            if (Character.isLetterOrDigit(codePoint)) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }
}
