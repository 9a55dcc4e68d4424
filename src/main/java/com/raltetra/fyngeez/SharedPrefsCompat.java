package com.raltetra.fyngeez;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefsCompat {

    /**
     * Looked up once when the class loads; null makes every call fall back to a synchronous
     * commit.
     */
    private static final Method applyMethod;

    public static void applyEdits(SharedPreferences.Editor editor) {
        // Try to invoke the 'apply' method if it's available, otherwise fall back to
        // 'commit'.
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException e) {
                // Ignore exception, and fall back to using commit.
            } catch (IllegalAccessException e) {
                // Ignore exception, and fall back to using commit.
            }
        }

        // Reached when apply is missing or its invocation threw, so the edits are still written.
        editor.commit();
    }

    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
            // No such method, return null since the fallback code is always valid.
            return null;
        }
    }

    static {
        applyMethod = findApplyMethod();
    }

}
