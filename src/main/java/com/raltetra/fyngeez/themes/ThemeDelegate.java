package com.raltetra.fyngeez.themes;

/**
 * Hook through which a theme could take over drawing of the keyboard view. The keyboard view holds
 * one as a field; no implementation exists.
 */
public interface ThemeDelegate {
}
