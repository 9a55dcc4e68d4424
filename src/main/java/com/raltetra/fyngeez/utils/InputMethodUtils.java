/*
 * Reports whether any input method the system lists as enabled belongs to this app's package; a
 * null manager counts as not enabled.
 */
package com.raltetra.fyngeez.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

public final class InputMethodUtils {

    private InputMethodUtils() {
    }

    /**
     * True when an input method of this app's package is among the ones the user has enabled in
     * the system settings.
     */
    public static boolean isThisImeEnabled(Context context, InputMethodManager imm) {
        if (imm == null) {
            return false;
        }
        String packageName = context.getPackageName();
        // Packages are compared rather than service class names, so any input method service the
        // app declares counts.
        for (InputMethodInfo imi : imm.getEnabledInputMethodList()) {
            if (packageName.equals(imi.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
