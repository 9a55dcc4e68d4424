/*
 * Resolves per-device resource overrides. A static initializer copies the Build fields HARDWARE,
 * MODEL, BRAND and MANUFACTURER into a map and a bracketed summary string. getDeviceOverrideValue
 * walks a string-array resource and asks matchesDevice whether each entry's comma-separated
 * KEY=regex conditions fit that map. A bad entry raises ResourceFormatException, which is logged
 * with the summary and skipped. A separate pair of helpers reads a TypedArray slot as a fraction
 * only when it holds one.
 */
package com.raltetra.fyngeez.utils;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import com.raltetra.fyngeez.exception.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public final class DeviceInfo {
  public static boolean isFractionValue(TypedValue tv) {
    return tv.type == TypedValue.TYPE_FRACTION;
  }

  /**
   * With base and pbase both 1 the raw fraction comes back, so "50%" and "50%p" both give 0.5; any
   * other value type, or an empty slot, gives defaultValue.
   */
  public static float getFractionOrDefault(
    TypedArray a, int index, float defaultValue) {
    TypedValue peekedValue = a.peekValue(index);
    if (peekedValue != null && isFractionValue(peekedValue)) {
      return a.getFraction(
        index, /*base=*/ 1, /*pbase=*/ 1, defaultValue);
    }
    return defaultValue;
  }

  private static final HashMap<String, String> sUnusedCache = new HashMap<>();

  static class ResourceFormatException extends Exception {
    public ResourceFormatException(String message, String filename) {
      this(message, filename, null);
    }

    public ResourceFormatException(
      String message, String filename, Throwable cause) {
      // The message ends with the offending resource entry, which getDeviceOverrideValue logs as a
      // whole.
      super(message + ": " + filename, cause);
    }
  }

  /**
   * Alternating label and value; the initializer reads pair i at indexes 2i and 2i+1, so the
   * length must stay even.
   */
  private static final String[] sDeviceInfoPairs = {
    "HARDWARE", Build.HARDWARE,
    "MODEL", Build.MODEL,
    "BRAND", Build.BRAND,
    "MANUFACTURER", Build.MANUFACTURER,
  };

  private static final HashMap<String, String> sDeviceInfoMap = new HashMap<>();

  /**
   * Built once as the labels and values joined by spaces inside brackets, and appended to every
   * format warning.
   */
  private static final String sDeviceInfoString;

  static {
    ArrayList<String> infos = new ArrayList<>();
    for (int idx = 0; idx < sDeviceInfoPairs.length / 2; idx++) {
      String lbl = sDeviceInfoPairs[idx * 2];
      String val = sDeviceInfoPairs[idx * 2 + 1];
      sDeviceInfoMap.put(lbl, val);
      infos.add(lbl + "=" + val);
    }

    StringBuilder sd = new StringBuilder();
    sd.append("[");
    sd.append(TextUtils.join(" ", infos));
    sd.append("]");
    sDeviceInfoString = sd.toString();
  }

  /**
   * Looks up the value for this device in a string array. Each entry is
   * "KEY=regex[,KEY=regex...]:value" with keys from sDeviceInfoPairs (HARDWARE, MODEL, BRAND,
   * MANUFACTURER); the first entry whose conditions all match gives the value. An entry without
   * ':' is the fallback for every other device. Malformed entries are logged and skipped. Without
   * a match or fallback, defaultValue is returned.
   */
  public static String getDeviceOverrideValue(Resources res, int arrayResId, String defaultValue) {
    String[] entries;
    try {
      entries = res.getStringArray(arrayResId);
    } catch (Resources.NotFoundException e) {
      return defaultValue;
    }
    String fallback = defaultValue;
    for (String entry : entries) {
      if (entry == null) {
        continue;
      }
      // The last ':' splits conditions from value, so a pattern may contain ':' but the value may
      // not. For "BRAND=foo,MODEL=X.*:42" the conditions are "BRAND=foo,MODEL=X.*" and the value
      // is "42". If several entries lack ':', the last one becomes the fallback.
      int sep = entry.lastIndexOf(':');
      if (sep < 0) {
        fallback = entry.trim();
        continue;
      }
      try {
        if (matchesDevice(entry.substring(0, sep), entry)) {
          return entry.substring(sep + 1).trim();
        }
      } catch (ResourceFormatException e) {
        Logger.warn("DeviceInfo", e.getMessage() + " " + sDeviceInfoString);
      }
    }
    return fallback;
  }

  private static boolean matchesDevice(String conditions, String entry)
      throws ResourceFormatException {
    for (String condition : conditions.split(",")) {
      int eq = condition.indexOf('=');
      // eq <= 0 rejects both a missing '=' and an empty key such as "=x"; patterns cannot contain
      // a comma because conditions are split on it.
      if (eq <= 0) {
        throw new ResourceFormatException("no KEY=value in condition", entry);
      }
      String key = condition.substring(0, eq).trim();
      if (!sDeviceInfoMap.containsKey(key)) {
        throw new ResourceFormatException("unknown key " + key, entry);
      }
      String value = sDeviceInfoMap.get(key);
      try {
        // String.matches needs the whole field to match, so "Pixel" fails against "Pixel 7" unless
        // written "Pixel.*". A null Build field never matches.
        if (value == null || !value.matches(condition.substring(eq + 1).trim())) {
          return false;
        }
      } catch (java.util.regex.PatternSyntaxException e) {
        throw new ResourceFormatException("bad pattern", entry, e);
      }
    }
    return true;
  }
}
