/*
 * Static methods that forward to android.util.Log at the debug, verbose, info, warn and error
 * levels. Each msg passes through String.valueOf, so a null message is logged as the text null.
 * The two formatting variants build their text with the private format helper.
 */
package com.raltetra.fyngeez.exception;

import android.util.Log;

import java.util.Locale;

/**
 * Thin static wrapper around {@link android.util.Log}.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Verbose: only emitted when the tag is loggable at VERBOSE.
     */
    public static void debugFull(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debugFormat(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warnWithThrowable(String tag, String msg, Throwable error) {
        Log.w(tag, String.valueOf(msg), error);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable error, String format, Object... args) {
        Log.e(tag, format(format, args), error);
    }

    /**
     * Never throws. A null format gives "null", and with no args the format is returned untouched,
     * so a stray % is never parsed. A bad pattern, such as "%d" with a String argument, falls back
     * to the raw format. Locale.US keeps the digits independent of the device locale.
     */
    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
