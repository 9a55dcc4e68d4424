package com.raltetra.fyngeez.emoji;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Holds one fixed set of emoji items, built once when the class is first loaded, each from a
 * decimal Unicode code point passed to EmojiItem.fromCodePoint. EmojiData shows them in this order.
 */
public final class ClothingEmojiGroup {

    // Clothing and accessories, given by code point
    @SuppressFBWarnings("MS_MUTABLE_ARRAY")
    public static final EmojiItem[] emojis = new EmojiItem[] {
        EmojiItem.fromCodePoint(128081), EmojiItem.fromCodePoint(128082), EmojiItem.fromCodePoint(128083), EmojiItem.fromCodePoint(128084), EmojiItem.fromCodePoint(128085), EmojiItem.fromCodePoint(128086), EmojiItem.fromCodePoint(128087),
        EmojiItem.fromCodePoint(128088), EmojiItem.fromCodePoint(128089), EmojiItem.fromCodePoint(128090), EmojiItem.fromCodePoint(128091), EmojiItem.fromCodePoint(128092), EmojiItem.fromCodePoint(128093), EmojiItem.fromCodePoint(128094),
        EmojiItem.fromCodePoint(128095), EmojiItem.fromCodePoint(128096), EmojiItem.fromCodePoint(128097), EmojiItem.fromCodePoint(128098), EmojiItem.fromCodePoint(127891), EmojiItem.fromCodePoint(127913), EmojiItem.fromCodePoint(128132),
        EmojiItem.fromCodePoint(128141), EmojiItem.fromCodePoint(128142), EmojiItem.fromCodePoint(128188), EmojiItem.fromCodePoint(127890), EmojiItem.fromCodePoint(129404), EmojiItem.fromCodePoint(129405), EmojiItem.fromCodePoint(129406),
        EmojiItem.fromCodePoint(129407), EmojiItem.fromCodePoint(129506), EmojiItem.fromCodePoint(129507), EmojiItem.fromCodePoint(129508), EmojiItem.fromCodePoint(129509), EmojiItem.fromCodePoint(129510)
    };

}
