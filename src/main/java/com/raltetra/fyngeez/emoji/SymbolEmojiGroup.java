package com.raltetra.fyngeez.emoji;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Holds one fixed set of emoji items, built once when the class is first loaded, each from a
 * decimal Unicode code point passed to EmojiItem.fromCodePoint. EmojiData shows them in this order.
 */
public final class SymbolEmojiGroup {

    // Hearts, signs, marks and coloured shapes, given by code point
    @SuppressFBWarnings("MS_MUTABLE_ARRAY")
    public static final EmojiItem[] emojis = new EmojiItem[] {
        EmojiItem.fromCodePoint(128147), EmojiItem.fromCodePoint(128148), EmojiItem.fromCodePoint(128149), EmojiItem.fromCodePoint(128150), EmojiItem.fromCodePoint(128151), EmojiItem.fromCodePoint(128152), EmojiItem.fromCodePoint(128153),
        EmojiItem.fromCodePoint(128154), EmojiItem.fromCodePoint(128155), EmojiItem.fromCodePoint(128156), EmojiItem.fromCodePoint(128157), EmojiItem.fromCodePoint(128158), EmojiItem.fromCodePoint(128159), EmojiItem.fromCodePoint(128420),
        EmojiItem.fromCodePoint(129505), EmojiItem.fromCodePoint(128175), EmojiItem.fromCodePoint(128162), EmojiItem.fromCodePoint(128165), EmojiItem.fromCodePoint(128171), EmojiItem.fromCodePoint(128166), EmojiItem.fromCodePoint(128168),
        EmojiItem.fromCodePoint(128172), EmojiItem.fromCodePoint(128173), EmojiItem.fromCodePoint(128164), EmojiItem.fromCodePoint(9800), EmojiItem.fromCodePoint(9801), EmojiItem.fromCodePoint(9802), EmojiItem.fromCodePoint(9803),
        EmojiItem.fromCodePoint(9804), EmojiItem.fromCodePoint(9805), EmojiItem.fromCodePoint(9806), EmojiItem.fromCodePoint(9807), EmojiItem.fromCodePoint(9808), EmojiItem.fromCodePoint(9809), EmojiItem.fromCodePoint(9810),
        EmojiItem.fromCodePoint(9811), EmojiItem.fromCodePoint(9934), EmojiItem.fromCodePoint(128303), EmojiItem.fromCodePoint(128720), EmojiItem.fromCodePoint(127377), EmojiItem.fromCodePoint(127378), EmojiItem.fromCodePoint(127379),
        EmojiItem.fromCodePoint(127380), EmojiItem.fromCodePoint(127381), EmojiItem.fromCodePoint(127382), EmojiItem.fromCodePoint(127383), EmojiItem.fromCodePoint(127384), EmojiItem.fromCodePoint(127385), EmojiItem.fromCodePoint(127386),
        EmojiItem.fromCodePoint(127489), EmojiItem.fromCodePoint(127538), EmojiItem.fromCodePoint(127539), EmojiItem.fromCodePoint(127540), EmojiItem.fromCodePoint(127541), EmojiItem.fromCodePoint(127542), EmojiItem.fromCodePoint(127544),
        EmojiItem.fromCodePoint(127545), EmojiItem.fromCodePoint(127546), EmojiItem.fromCodePoint(127568), EmojiItem.fromCodePoint(127569), EmojiItem.fromCodePoint(128244), EmojiItem.fromCodePoint(128243), EmojiItem.fromCodePoint(128219),
        EmojiItem.fromCodePoint(128304), EmojiItem.fromCodePoint(128305), EmojiItem.fromCodePoint(11093), EmojiItem.fromCodePoint(9989), EmojiItem.fromCodePoint(10060), EmojiItem.fromCodePoint(10062), EmojiItem.fromCodePoint(10067),
        EmojiItem.fromCodePoint(10068), EmojiItem.fromCodePoint(10069), EmojiItem.fromCodePoint(10071), EmojiItem.fromCodePoint(10175), EmojiItem.fromCodePoint(128683), EmojiItem.fromCodePoint(128685), EmojiItem.fromCodePoint(128687),
        EmojiItem.fromCodePoint(128689), EmojiItem.fromCodePoint(128691), EmojiItem.fromCodePoint(128695), EmojiItem.fromCodePoint(128696), EmojiItem.fromCodePoint(128286), EmojiItem.fromCodePoint(128177), EmojiItem.fromCodePoint(128178),
        EmojiItem.fromCodePoint(128256), EmojiItem.fromCodePoint(128257), EmojiItem.fromCodePoint(128258), EmojiItem.fromCodePoint(128259), EmojiItem.fromCodePoint(128260), EmojiItem.fromCodePoint(128261), EmojiItem.fromCodePoint(128262),
        EmojiItem.fromCodePoint(128263), EmojiItem.fromCodePoint(128264), EmojiItem.fromCodePoint(128265), EmojiItem.fromCodePoint(128266), EmojiItem.fromCodePoint(128276), EmojiItem.fromCodePoint(128277), EmojiItem.fromCodePoint(128282),
        EmojiItem.fromCodePoint(128283), EmojiItem.fromCodePoint(128284), EmojiItem.fromCodePoint(128285), EmojiItem.fromCodePoint(128288), EmojiItem.fromCodePoint(128289), EmojiItem.fromCodePoint(128290), EmojiItem.fromCodePoint(128291),
        EmojiItem.fromCodePoint(128292), EmojiItem.fromCodePoint(128306), EmojiItem.fromCodePoint(128307), EmojiItem.fromCodePoint(128308), EmojiItem.fromCodePoint(128309), EmojiItem.fromCodePoint(128310), EmojiItem.fromCodePoint(128311),
        EmojiItem.fromCodePoint(128312), EmojiItem.fromCodePoint(128313), EmojiItem.fromCodePoint(128314), EmojiItem.fromCodePoint(128315), EmojiItem.fromCodePoint(128316), EmojiItem.fromCodePoint(128317), EmojiItem.fromCodePoint(9898),
        EmojiItem.fromCodePoint(9899), EmojiItem.fromCodePoint(11035), EmojiItem.fromCodePoint(11036), EmojiItem.fromCodePoint(9725), EmojiItem.fromCodePoint(9726), EmojiItem.fromCodePoint(128992), EmojiItem.fromCodePoint(128993),
        EmojiItem.fromCodePoint(128994), EmojiItem.fromCodePoint(128995), EmojiItem.fromCodePoint(128996), EmojiItem.fromCodePoint(128997), EmojiItem.fromCodePoint(128998), EmojiItem.fromCodePoint(128999), EmojiItem.fromCodePoint(129000),
        EmojiItem.fromCodePoint(129001), EmojiItem.fromCodePoint(129002), EmojiItem.fromCodePoint(129003)
    };

}
