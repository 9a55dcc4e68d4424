package com.raltetra.fyngeez.ui;

/**
 * Receives key codes.
 */
public interface KeyListener {
    /**
     * Called with the code of a key.
     * 
     * @param primaryCode
     *            the code of the key
     */
    void onKey(int primaryCode);
}
