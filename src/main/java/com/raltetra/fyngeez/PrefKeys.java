/*
 * Holds a default height and builds per-mode layout-variant preference keys.
 */
package com.raltetra.fyngeez;

public class PrefKeys {

    public static int DEFAULT_HEIGHT = 30;
    public static String withLayoutVariant(String mode) {
        return mode + "_layout_variant";
    }
}
