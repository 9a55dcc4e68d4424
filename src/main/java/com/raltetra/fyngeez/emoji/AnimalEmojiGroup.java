package com.raltetra.fyngeez.emoji;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Holds one fixed set of emoji items, built once when the class is first loaded, each from a
 * decimal Unicode code point passed to EmojiItem.fromCodePoint. EmojiData shows them in this order.
 */
public final class AnimalEmojiGroup {

    // Animals that FoodEmojiGroup does not hold, given by code point
    @SuppressFBWarnings("MS_MUTABLE_ARRAY")
    public static final EmojiItem[] emojis = new EmojiItem[] {
        EmojiItem.fromCodePoint(128005), EmojiItem.fromCodePoint(128014), EmojiItem.fromCodePoint(129408), EmojiItem.fromCodePoint(129409), EmojiItem.fromCodePoint(129410), EmojiItem.fromCodePoint(129411), EmojiItem.fromCodePoint(129412),
        EmojiItem.fromCodePoint(129413), EmojiItem.fromCodePoint(129414), EmojiItem.fromCodePoint(129415), EmojiItem.fromCodePoint(129416), EmojiItem.fromCodePoint(129417), EmojiItem.fromCodePoint(129418), EmojiItem.fromCodePoint(129419),
        EmojiItem.fromCodePoint(129420), EmojiItem.fromCodePoint(129421), EmojiItem.fromCodePoint(129422), EmojiItem.fromCodePoint(129423), EmojiItem.fromCodePoint(129424), EmojiItem.fromCodePoint(129425), EmojiItem.fromCodePoint(129426),
        EmojiItem.fromCodePoint(129427), EmojiItem.fromCodePoint(129428), EmojiItem.fromCodePoint(129429), EmojiItem.fromCodePoint(129430), EmojiItem.fromCodePoint(129431), EmojiItem.fromCodePoint(129432), EmojiItem.fromCodePoint(129433),
        EmojiItem.fromCodePoint(129434), EmojiItem.fromCodePoint(129435), EmojiItem.fromCodePoint(129436), EmojiItem.fromCodePoint(129437), EmojiItem.fromCodePoint(129438), EmojiItem.fromCodePoint(129439), EmojiItem.fromCodePoint(129440),
        EmojiItem.fromCodePoint(129441), EmojiItem.fromCodePoint(129442)
    };

}
