/*
 * A static pass-through to GeezLayoutKeyboard.toGeezFamilyChar with a private constructor, so it
 * has no instances, and changing the mapping means changing that method.
 */
package com.raltetra.fyngeez.layout;

/**
 * Maps Ethiopic letters between the forms of a letter family.
 */
public class GeezCharConverter {

    /**
     * Gives the last (labialised) form of the family whose base letter is c, e.g. 0x1240 (ቀ)
     * gives 0x124b (ቋ); families without such a form give 0. Same table as
     * GeezLayoutKeyboard.toGeezFamilyChar.
     */
    public static char mapChar(char c) {
        return GeezLayoutKeyboard.toGeezFamilyChar(c);
    }

    private GeezCharConverter() {
    }
}
