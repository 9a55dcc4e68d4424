package com.raltetra.fyngeez.emoji;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Holds one fixed set of emoji items, built once when the class is first loaded, each from a
 * decimal Unicode code point passed to EmojiItem.fromCodePoint. EmojiData shows them in this order.
 */
public final class SmileyEmojiGroup {

    // Smileys and gestures, given by code point
    @SuppressFBWarnings("MS_MUTABLE_ARRAY")
    public static final EmojiItem[] emojis = new EmojiItem[] {
        EmojiItem.fromCodePoint(128512), EmojiItem.fromCodePoint(128513), EmojiItem.fromCodePoint(128514), EmojiItem.fromCodePoint(128515), EmojiItem.fromCodePoint(128516), EmojiItem.fromCodePoint(128517), EmojiItem.fromCodePoint(128518),
        EmojiItem.fromCodePoint(128519), EmojiItem.fromCodePoint(128520), EmojiItem.fromCodePoint(128521), EmojiItem.fromCodePoint(128522), EmojiItem.fromCodePoint(128523), EmojiItem.fromCodePoint(128524), EmojiItem.fromCodePoint(128525),
        EmojiItem.fromCodePoint(128526), EmojiItem.fromCodePoint(128527), EmojiItem.fromCodePoint(128528), EmojiItem.fromCodePoint(128529), EmojiItem.fromCodePoint(128530), EmojiItem.fromCodePoint(128531), EmojiItem.fromCodePoint(128532),
        EmojiItem.fromCodePoint(128533), EmojiItem.fromCodePoint(128534), EmojiItem.fromCodePoint(128535), EmojiItem.fromCodePoint(128536), EmojiItem.fromCodePoint(128537), EmojiItem.fromCodePoint(128538), EmojiItem.fromCodePoint(128539),
        EmojiItem.fromCodePoint(128540), EmojiItem.fromCodePoint(128541), EmojiItem.fromCodePoint(128542), EmojiItem.fromCodePoint(128543), EmojiItem.fromCodePoint(128544), EmojiItem.fromCodePoint(128545), EmojiItem.fromCodePoint(128546),
        EmojiItem.fromCodePoint(128547), EmojiItem.fromCodePoint(128548), EmojiItem.fromCodePoint(128549), EmojiItem.fromCodePoint(128550), EmojiItem.fromCodePoint(128551), EmojiItem.fromCodePoint(128552), EmojiItem.fromCodePoint(128553),
        EmojiItem.fromCodePoint(128554), EmojiItem.fromCodePoint(128555), EmojiItem.fromCodePoint(128556), EmojiItem.fromCodePoint(128557), EmojiItem.fromCodePoint(128558), EmojiItem.fromCodePoint(128559), EmojiItem.fromCodePoint(128560),
        EmojiItem.fromCodePoint(128561), EmojiItem.fromCodePoint(128562), EmojiItem.fromCodePoint(128563), EmojiItem.fromCodePoint(128564), EmojiItem.fromCodePoint(128565), EmojiItem.fromCodePoint(128566), EmojiItem.fromCodePoint(128567),
        EmojiItem.fromCodePoint(128568), EmojiItem.fromCodePoint(128569), EmojiItem.fromCodePoint(128570), EmojiItem.fromCodePoint(128571), EmojiItem.fromCodePoint(128572), EmojiItem.fromCodePoint(128573), EmojiItem.fromCodePoint(128574),
        EmojiItem.fromCodePoint(128575), EmojiItem.fromCodePoint(128576), EmojiItem.fromCodePoint(128577), EmojiItem.fromCodePoint(128578), EmojiItem.fromCodePoint(128579), EmojiItem.fromCodePoint(128580), EmojiItem.fromCodePoint(128581),
        EmojiItem.fromCodePoint(128582), EmojiItem.fromCodePoint(128583), EmojiItem.fromCodePoint(128584), EmojiItem.fromCodePoint(128585), EmojiItem.fromCodePoint(128586), EmojiItem.fromCodePoint(128587), EmojiItem.fromCodePoint(128588),
        EmojiItem.fromCodePoint(128589), EmojiItem.fromCodePoint(128590), EmojiItem.fromCodePoint(128591), EmojiItem.fromCodePoint(129296), EmojiItem.fromCodePoint(129297), EmojiItem.fromCodePoint(129298), EmojiItem.fromCodePoint(129299),
        EmojiItem.fromCodePoint(129300), EmojiItem.fromCodePoint(129301), EmojiItem.fromCodePoint(129302), EmojiItem.fromCodePoint(129303), EmojiItem.fromCodePoint(129312), EmojiItem.fromCodePoint(129313), EmojiItem.fromCodePoint(129314),
        EmojiItem.fromCodePoint(129315), EmojiItem.fromCodePoint(129316), EmojiItem.fromCodePoint(129317), EmojiItem.fromCodePoint(129318), EmojiItem.fromCodePoint(129319), EmojiItem.fromCodePoint(129320), EmojiItem.fromCodePoint(129321),
        EmojiItem.fromCodePoint(129322), EmojiItem.fromCodePoint(129323), EmojiItem.fromCodePoint(129324), EmojiItem.fromCodePoint(129325), EmojiItem.fromCodePoint(129326), EmojiItem.fromCodePoint(129327), EmojiItem.fromCodePoint(129392),
        EmojiItem.fromCodePoint(129395), EmojiItem.fromCodePoint(129396), EmojiItem.fromCodePoint(129397), EmojiItem.fromCodePoint(129398), EmojiItem.fromCodePoint(129402), EmojiItem.fromCodePoint(129488), EmojiItem.fromCodePoint(128123),
        EmojiItem.fromCodePoint(128125), EmojiItem.fromCodePoint(128126), EmojiItem.fromCodePoint(128127), EmojiItem.fromCodePoint(128128), EmojiItem.fromCodePoint(128169), EmojiItem.fromCodePoint(128077), EmojiItem.fromCodePoint(128078),
        EmojiItem.fromCodePoint(128076), EmojiItem.fromCodePoint(128079), EmojiItem.fromCodePoint(128074), EmojiItem.fromCodePoint(128075), EmojiItem.fromCodePoint(128070), EmojiItem.fromCodePoint(128071), EmojiItem.fromCodePoint(128072),
        EmojiItem.fromCodePoint(128073), EmojiItem.fromCodePoint(128170)
    };

}
