package com.raltetra.fyngeez.utils;

import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.HashMap;

public final class DeviceInfo {
  public static boolean isFractionValue(TypedValue tv) {
    return tv.type == TypedValue.TYPE_FRACTION;
  }

  /**
   * Only a fraction resource is read; any other type, or no value, yields defaultValue. With base
   * and pbase of 1 the raw fraction comes back, so "50%" and "50%p" both give 0.5.
   */
  public static float getFractionOrDefault(
    TypedArray a, int index, float defaultValue) {
    TypedValue peekedValue = a.peekValue(index);
    if (peekedValue != null && isFractionValue(peekedValue)) {
      return a.getFraction(
        index, /*base=*/ 1, /*pbase=*/ 1, (float) defaultValue);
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
      super(message + ": " + filename, cause);
    }
  }

  /**
   * Alternating label and value entries. The loop reads them in pairs, so the count must stay
   * even.
   */
  private static final String[] sDeviceInfoPairs = {
    "HARDWARE", Build.HARDWARE,
    "MODEL", Build.MODEL,
    "BRAND", Build.BRAND,
    "MANUFACTURER", Build.MANUFACTURER,
  };

  private static final HashMap<String, String> sDeviceInfoMap = new HashMap<>();

  private static final String sDeviceInfoString;

  static {
    ArrayList<String> infos = new ArrayList<>();
    for (int idx = 0; idx < sDeviceInfoPairs.length / 2; idx++) {
      String lbl = sDeviceInfoPairs[idx * 2];
      String val = sDeviceInfoPairs[idx * 2 + 1];
      sDeviceInfoMap.put(lbl, val);
      infos.add(lbl + "=" + val);
    }

    // Produces a single line such as "[HARDWARE=h MODEL=m BRAND=b MANUFACTURER=f]".
    StringBuilder sd = new StringBuilder();
    sd.append("[");
    sd.append(TextUtils.join(" ", infos));
    sd.append("]");
    sDeviceInfoString = sd.toString();
  }
}
