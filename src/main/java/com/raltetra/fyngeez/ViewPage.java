package com.raltetra.fyngeez;

/**
 * Selects which kind of content the panel holds.
 */
public enum ViewPage {
    /**
     * Panel contains a list of candidates
     */
    CANDIDATE,
    /**
     * Panel contains a menu
     */
    MENU
}
