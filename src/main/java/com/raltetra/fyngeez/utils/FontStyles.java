/*
 * Builds, on first use, one CharMap for each of the fourteen letter-substitution tables, plus a
 * list of display names. Tables are aligned by index with letters; the constructor turns each into
 * a forward map from every plain letter, in both cases, to its styled string and a reverse map
 * back, and names the style by joining its first five strings. Callers read the public styles and
 * styleNames arrays, whose indexes are offset by one because styleNames starts with "NORMAL".
 */
package com.raltetra.fyngeez.utils;

import java.util.Arrays;
import java.util.HashMap;

public class FontStyles {
    public static CharMap defaultStyle;
    private static FontStyles instance;
    /**
     * Entry j of every table is the styled form of letters[j], so this order, a-z in keyboard row
     * order, fixes the meaning of each table index: index 10, for example, is "a".
     */
    private String[] letters = {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l",
            "z", "x", "c", "v", "b", "n", "m"};
    /**
     * Used without case conversion in the constructor; entries equal to the plain letter, such as
     * index 0 "q", map that letter to itself.
     */
    private String[] greekLike = {"q", "\u03c9", "\u0454", "\u044f", "\u0442", "\u0443", "\u03c5", "\u03b9", "\u03c3", "\u03c1",
            "\u03b1", "\u0455", "\u2202", "f", "g", "\u043d", "\u029d", "\u043a", "\u2113", "z", "\u03c7", "\u00a2",
            "\u03bd", "\u0432", "\u0438", "\u043c"};
    private String[] circled = {"\u24e0", "\u24e6", "\u24d4", "\u24e1", "\u24e3", "\u24e8", "\u24e4", "\u24d8", "\u24de",
            "\u24df", "\u24d0", "\u24e2", "\u24d3", "\u24d5", "\u24d6", "\u24d7", "\u24d9", "\u24da", "\u24db",
            "\u24e9", "\u24e7", "\u24d2", "\u24e5", "\u24d1", "\u24dd", "\u24dc"};
    private String[] fullWidth = {"\uff51", "\uff57", "\uff45", "\uff52", "\uff54", "\uff59", "\uff55", "\uff49", "\uff4f",
            "\uff50", "\uff41", "\uff53", "\uff44", "\uff46", "\uff47", "\uff48", "\uff4a", "\uff4b", "\uff4c",
            "\uff5a", "\uff58", "\uff43", "\uff56", "\uff42", "\uff4e", "\uff4d"};
    private String[] negativeSquared = {"\ud83c\udd80", "\ud83c\udd86", "\ud83c\udd74", "\ud83c\udd81", "\ud83c\udd83",
            "\ud83c\udd88", "\ud83c\udd84", "\ud83c\udd78", "\ud83c\udd7e", "\ud83c\udd7f", "\ud83c\udd70",
            "\ud83c\udd82", "\ud83c\udd73", "\ud83c\udd75", "\ud83c\udd76", "\ud83c\udd77", "\ud83c\udd79",
            "\ud83c\udd7a", "\ud83c\udd7b", "\ud83c\udd89", "\ud83c\udd87", "\ud83c\udd72", "\ud83c\udd85",
            "\ud83c\udd71", "\ud83c\udd7d", "\ud83c\udd7c"};
    private String[] smallCaps = {"\u01eb", "\u1d21", "\u1d07", "\u0280", "\u1d1b", "\u028f", "\u1d1c", "\u026a", "\u1d0f",
            "\u1d18", "\u1d00", "s", "\u1d05", "\u0493", "\u0262", "\u029c", "\u1d0a", "\u1d0b", "\u029f", "\u1d22",
            "x", "\u1d04", "\u1d20", "\u0299", "\u0274", "\u1d0d"};
    private String[] squared = {"\ud83c\udd40", "\ud83c\udd46", "\ud83c\udd34", "\ud83c\udd41", "\ud83c\udd43",
            "\ud83c\udd48", "\ud83c\udd44", "\ud83c\udd38", "\ud83c\udd3e", "\ud83c\udd3f", "\ud83c\udd30",
            "\ud83c\udd42", "\ud83c\udd33", "\ud83c\udd35", "\ud83c\udd36", "\ud83c\udd37", "\ud83c\udd39",
            "\ud83c\udd3a", "\ud83c\udd3b", "\ud83c\udd49", "\ud83c\udd47", "\ud83c\udd32", "\ud83c\udd45",
            "\ud83c\udd31", "\ud83c\udd3d", "\ud83c\udd3c"};
    private String[] negativeCircled = {"\ud83c\udd60", "\ud83c\udd66", "\ud83c\udd54", "\ud83c\udd61", "\ud83c\udd63",
            "\ud83c\udd68", "\ud83c\udd64", "\ud83c\udd58", "\ud83c\udd5e", "\ud83c\udd5f", "\ud83c\udd50",
            "\ud83c\udd62", "\ud83c\udd53", "\ud83c\udd55", "\ud83c\udd56", "\ud83c\udd57", "\ud83c\udd59",
            "\ud83c\udd5a", "\ud83c\udd5b", "\ud83c\udd69", "\ud83c\udd67", "\ud83c\udd52", "\ud83c\udd65",
            "\ud83c\udd51", "\ud83c\udd5d", "\ud83c\udd5c"};
    private String[] fraktur = {"\ud835\udd2e", "\ud835\udd34", "\ud835\udd22", "\ud835\udd2f", "\ud835\udd31",
            "\ud835\udd36", "\ud835\udd32", "\ud835\udd26", "\ud835\udd2c", "\ud835\udd2d", "\ud835\udd1e",
            "\ud835\udd30", "\ud835\udd21", "\ud835\udd23", "\ud835\udd24", "\ud835\udd25", "\ud835\udd27",
            "\ud835\udd28", "\ud835\udd29", "\ud835\udd37", "\ud835\udd35", "\ud835\udd20", "\ud835\udd33",
            "\ud835\udd1f", "\ud835\udd2b", "\ud835\udd2a"};
    private String[] boldFraktur = {"\ud835\udd96", "\ud835\udd9c", "\ud835\udd8a", "\ud835\udd97", "\ud835\udd99",
            "\ud835\udd9e", "\ud835\udd9a", "\ud835\udd8e", "\ud835\udd94", "\ud835\udd95", "\ud835\udd86",
            "\ud835\udd98", "\ud835\udd89", "\ud835\udd8b", "\ud835\udd8c", "\ud835\udd8d", "\ud835\udd8f",
            "\ud835\udd90", "\ud835\udd91", "\ud835\udd9f", "\ud835\udd9d", "\ud835\udd88", "\ud835\udd9b",
            "\ud835\udd87", "\ud835\udd93", "\ud835\udd92"};
    private String[] boldScript = {"\ud835\udcfa", "\ud835\udd00", "\ud835\udcee", "\ud835\udcfb", "\ud835\udcfd",
            "\ud835\udd02", "\ud835\udcfe", "\ud835\udcf2", "\ud835\udcf8", "\ud835\udcf9", "\ud835\udcea",
            "\ud835\udcfc", "\ud835\udced", "\ud835\udcef", "\ud835\udcf0", "\ud835\udcf1", "\ud835\udcf3",
            "\ud835\udcf4", "\ud835\udcf5", "\ud835\udd03", "\ud835\udd01", "\ud835\udcec", "\ud835\udcff",
            "\ud835\udceb", "\ud835\udcf7", "\ud835\udcf6"};
    private String[] doubleStruck = {"\ud835\udd62", "\ud835\udd68", "\ud835\udd56", "\ud835\udd63", "\ud835\udd65",
            "\ud835\udd6a", "\ud835\udd66", "\ud835\udd5a", "\ud835\udd60", "\ud835\udd61", "\ud835\udd52",
            "\ud835\udd64", "\ud835\udd55", "\ud835\udd57", "\ud835\udd58", "\ud835\udd59", "\ud835\udd5b",
            "\ud835\udd5c", "\ud835\udd5d", "\ud835\udd6b", "\ud835\udd69", "\ud835\udd54", "\ud835\udd67",
            "\ud835\udd53", "\ud835\udd5f", "\ud835\udd5e"};
    private String[] monospace = {"\ud835\ude9a", "\ud835\udea0", "\ud835\ude8e", "\ud835\ude9b", "\ud835\ude9d",
            "\ud835\udea2", "\ud835\ude9e", "\ud835\ude92", "\ud835\ude98", "\ud835\ude99", "\ud835\ude8a",
            "\ud835\ude9c", "\ud835\ude8d", "\ud835\ude8f", "\ud835\ude90", "\ud835\ude91", "\ud835\ude93",
            "\ud835\ude94", "\ud835\ude95", "\ud835\udea3", "\ud835\udea1", "\ud835\ude8c", "\ud835\ude9f",
            "\ud835\ude8b", "\ud835\ude97", "\ud835\ude96"};
    private String[] sansBoldItalic = {"\ud835\ude66", "\ud835\ude6c", "\ud835\ude5a", "\ud835\ude67", "\ud835\ude69",
            "\ud835\ude6e", "\ud835\ude6a", "\ud835\ude5e", "\ud835\ude64", "\ud835\ude65", "\ud835\ude56",
            "\ud835\ude68", "\ud835\ude59", "\ud835\ude5b", "\ud835\ude5c", "\ud835\ude5d", "\ud835\ude5f",
            "\ud835\ude60", "\ud835\ude61", "\ud835\ude6f", "\ud835\ude6d", "\ud835\ude58", "\ud835\ude6b",
            "\ud835\ude57", "\ud835\ude63", "\ud835\ude62"};
    private String[] italic = {"\ud835\udc5e", "\ud835\udc64", "\ud835\udc52", "\ud835\udc5f", "\ud835\udc61",
            "\ud835\udc66", "\ud835\udc62", "\ud835\udc56", "\ud835\udc5c", "\ud835\udc5d", "\ud835\udc4e",
            "\ud835\udc60", "\ud835\udc51", "\ud835\udc53", "\ud835\udc54", "\u210e", "\ud835\udc57", "\ud835\udc58",
            "\ud835\udc59", "\ud835\udc67", "\ud835\udc65", "\ud835\udc50", "\ud835\udc63", "\ud835\udc4f",
            "\ud835\udc5b", "\ud835\udc5a"};
    /**
     * Field initializers run in textual order, so tables must stay below the arrays it lists,
     * which would otherwise still be null here, and styles must stay below tables. This order sets
     * each style's index in styles.
     */
    private String[][] tables = {italic, sansBoldItalic, monospace, doubleStruck, boldScript, boldFraktur, fraktur,
            greekLike, negativeCircled, squared, smallCaps, negativeSquared, fullWidth, circled};
    /**
     * Sized from tables.length and filled by the constructor in table order.
     */
    public CharMap[] styles = new CharMap[tables.length];
    /**
     * Holds tables.length + 1 names: index 0 is "NORMAL" and index i + 1 names styles[i].
     */
    public String[] styleNames;

    /**
     * Private, so getInstance is the only way to build one.
     */
    private FontStyles() {
        this.styleNames = new String[this.tables.length + 1];
        this.styleNames[0] = "NORMAL";
        int i = 0;
        while (i < this.tables.length) {
            // Sized for 52 keys, the 26 letters in lower and upper case.
            HashMap<String, String> forward = new HashMap<>(this.letters.length << 1);
            HashMap<String, String> reverse = new HashMap<>(this.letters.length << 1);
            String[] table = this.tables[i];
            for (int j = 0; j < this.letters.length; j++) {
                // A table shorter than letters gets no mapping for the remaining letters and is
                // printed once for each of them.
                if (j >= table.length) {
                    System.out.println(Arrays.toString(this.tables[i]));
                } else if (table == this.greekLike) {
                    // look-alike characters are kept as they are, without case conversion
                    forward.put(this.letters[j].toLowerCase(), table[j]);
                    forward.put(this.letters[j].toUpperCase(), table[j]);
                    // Reverse leads back only to the lowercase letter, so index 0 maps "q" to "q",
                    // while forward sends both "q" and "Q" to "q".
                    reverse.put(table[j], this.letters[j].toLowerCase());
                } else {
                    // Other tables follow the letter's case: lowercase letters get the entry's
                    // lowercase form and uppercase ones its uppercase form.
                    forward.put(this.letters[j].toLowerCase(), table[j].toLowerCase());
                    forward.put(this.letters[j].toUpperCase(), table[j].toUpperCase());
                    reverse.put(table[j].toUpperCase(), this.letters[j].toUpperCase());
                    // Runs after the uppercase put, so when an entry has no case forms and both
                    // keys are the same string, the lowercase letter is the one kept.
                    reverse.put(table[j].toLowerCase(), this.letters[j].toLowerCase());
                }
            }
            // The name joins the first five entries as they are, with no case change; a table with
            // fewer than five entries would throw ArrayIndexOutOfBoundsException here.
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < 5; k++) {
                sb.append(table[k]);
            }
            // The same string serves as the CharMap's toString and as styleNames[i + 1].
            this.styles[i] = new CharMap(reverse, forward, sb.toString());
            this.styleNames[i + 1] = sb.toString();
            i++;
        }
    }

    /**
     * Created on the first call and returned unchanged afterwards, so all fourteen maps are built
     * once, on whichever thread calls first.
     */
    public static FontStyles getInstance() {
        if (instance == null) {
            instance = new FontStyles();
        }
        return instance;
    }
}
