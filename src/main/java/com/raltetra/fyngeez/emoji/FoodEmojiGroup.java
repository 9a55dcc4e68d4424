/*
 * Holds one fixed, ordered table of 178 emoji entries, each made by EmojiItem.fromCodePoint from a
 * decimal Unicode code point, and shares it through a single public static field. The table is
 * built once, while the class is initialized, so every reader sees the same EmojiItem objects in
 * the same order. Order follows the literal as written, not numeric value, so index 0 holds the
 * entry for 128021 and index 177 the one for 127760. Most values exceed 65535 and need a UTF-16
 * surrogate pair, while 9749, 9728, 9925, 9729, 9748, 9889, 10052 and 9924 each fit in one char.
 */
package com.raltetra.fyngeez.emoji;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * The class has no declared constructor and no instance state, so any instance carries nothing and
 * callers reach the data only through the static array. The final modifier fixes only the array
 * reference: element slots stay writable, so a write through the shared array is seen by every
 * other reader, which is the exposure the SpotBugs annotation silences. If any fromCodePoint call
 * throws during initialization, the first access fails with ExceptionInInitializerError and later
 * accesses fail with NoClassDefFoundError.
 */
public final class FoodEmojiGroup {

    // Animal, drink, food, plant and weather emojis, given by code point
    @SuppressFBWarnings("MS_MUTABLE_ARRAY")
    public static final EmojiItem[] emojis = new EmojiItem[] {
        EmojiItem.fromCodePoint(128021), EmojiItem.fromCodePoint(128054), EmojiItem.fromCodePoint(128041), EmojiItem.fromCodePoint(128008), EmojiItem.fromCodePoint(128049),
        EmojiItem.fromCodePoint(128000), EmojiItem.fromCodePoint(128001), EmojiItem.fromCodePoint(128045), EmojiItem.fromCodePoint(128057), EmojiItem.fromCodePoint(128034), EmojiItem.fromCodePoint(128007), EmojiItem.fromCodePoint(128048),
        EmojiItem.fromCodePoint(128019), EmojiItem.fromCodePoint(128020), EmojiItem.fromCodePoint(128035), EmojiItem.fromCodePoint(128036), EmojiItem.fromCodePoint(128037), EmojiItem.fromCodePoint(128038), EmojiItem.fromCodePoint(128015),
        EmojiItem.fromCodePoint(128017), EmojiItem.fromCodePoint(128016), EmojiItem.fromCodePoint(128058), EmojiItem.fromCodePoint(128003), EmojiItem.fromCodePoint(128002), EmojiItem.fromCodePoint(128004), EmojiItem.fromCodePoint(128046),
        EmojiItem.fromCodePoint(128052), EmojiItem.fromCodePoint(128023), EmojiItem.fromCodePoint(128022), EmojiItem.fromCodePoint(128055), EmojiItem.fromCodePoint(128061), EmojiItem.fromCodePoint(128056), EmojiItem.fromCodePoint(128013),
        EmojiItem.fromCodePoint(128060), EmojiItem.fromCodePoint(128039), EmojiItem.fromCodePoint(128024), EmojiItem.fromCodePoint(128040), EmojiItem.fromCodePoint(128018), EmojiItem.fromCodePoint(128053), EmojiItem.fromCodePoint(128006),
        EmojiItem.fromCodePoint(128047), EmojiItem.fromCodePoint(128059), EmojiItem.fromCodePoint(128043), EmojiItem.fromCodePoint(128042), EmojiItem.fromCodePoint(128010), EmojiItem.fromCodePoint(128051), EmojiItem.fromCodePoint(128011),
        EmojiItem.fromCodePoint(128031), EmojiItem.fromCodePoint(128032), EmojiItem.fromCodePoint(128033), EmojiItem.fromCodePoint(128025), EmojiItem.fromCodePoint(128026), EmojiItem.fromCodePoint(128044), EmojiItem.fromCodePoint(128012),
        EmojiItem.fromCodePoint(128027), EmojiItem.fromCodePoint(128028), EmojiItem.fromCodePoint(128029), EmojiItem.fromCodePoint(128030), EmojiItem.fromCodePoint(128050), EmojiItem.fromCodePoint(128009), EmojiItem.fromCodePoint(128062),
        EmojiItem.fromCodePoint(127864), EmojiItem.fromCodePoint(127866), EmojiItem.fromCodePoint(127867), EmojiItem.fromCodePoint(127863), EmojiItem.fromCodePoint(127865), EmojiItem.fromCodePoint(127862), EmojiItem.fromCodePoint(9749),
        EmojiItem.fromCodePoint(127861), EmojiItem.fromCodePoint(127868), EmojiItem.fromCodePoint(127860), EmojiItem.fromCodePoint(127848), EmojiItem.fromCodePoint(127847), EmojiItem.fromCodePoint(127846), EmojiItem.fromCodePoint(127849),
        EmojiItem.fromCodePoint(127856), EmojiItem.fromCodePoint(127850), EmojiItem.fromCodePoint(127851), EmojiItem.fromCodePoint(127852), EmojiItem.fromCodePoint(127853), EmojiItem.fromCodePoint(127854), EmojiItem.fromCodePoint(127855),
        EmojiItem.fromCodePoint(127859), EmojiItem.fromCodePoint(127828), EmojiItem.fromCodePoint(127839), EmojiItem.fromCodePoint(127837), EmojiItem.fromCodePoint(127829), EmojiItem.fromCodePoint(127830), EmojiItem.fromCodePoint(127831),
        EmojiItem.fromCodePoint(127844), EmojiItem.fromCodePoint(127843), EmojiItem.fromCodePoint(127857), EmojiItem.fromCodePoint(127838), EmojiItem.fromCodePoint(127836), EmojiItem.fromCodePoint(127833), EmojiItem.fromCodePoint(127834),
        EmojiItem.fromCodePoint(127835), EmojiItem.fromCodePoint(127858), EmojiItem.fromCodePoint(127845), EmojiItem.fromCodePoint(127842), EmojiItem.fromCodePoint(127841), EmojiItem.fromCodePoint(127832), EmojiItem.fromCodePoint(127840),
        EmojiItem.fromCodePoint(127820), EmojiItem.fromCodePoint(127822), EmojiItem.fromCodePoint(127823), EmojiItem.fromCodePoint(127818), EmojiItem.fromCodePoint(127819), EmojiItem.fromCodePoint(127812), EmojiItem.fromCodePoint(127813),
        EmojiItem.fromCodePoint(127814), EmojiItem.fromCodePoint(127815), EmojiItem.fromCodePoint(127816), EmojiItem.fromCodePoint(127817), EmojiItem.fromCodePoint(127824), EmojiItem.fromCodePoint(127825), EmojiItem.fromCodePoint(127826),
        EmojiItem.fromCodePoint(127827), EmojiItem.fromCodePoint(127821), EmojiItem.fromCodePoint(127792), EmojiItem.fromCodePoint(127793), EmojiItem.fromCodePoint(127794), EmojiItem.fromCodePoint(127795), EmojiItem.fromCodePoint(127796),
        EmojiItem.fromCodePoint(127797), EmojiItem.fromCodePoint(127799), EmojiItem.fromCodePoint(127800), EmojiItem.fromCodePoint(127801), EmojiItem.fromCodePoint(127808), EmojiItem.fromCodePoint(127809), EmojiItem.fromCodePoint(127810),
        EmojiItem.fromCodePoint(127811), EmojiItem.fromCodePoint(127802), EmojiItem.fromCodePoint(127803), EmojiItem.fromCodePoint(127804), EmojiItem.fromCodePoint(127805), EmojiItem.fromCodePoint(127806), EmojiItem.fromCodePoint(127807),
        EmojiItem.fromCodePoint(9728), EmojiItem.fromCodePoint(127752), EmojiItem.fromCodePoint(9925), EmojiItem.fromCodePoint(9729), EmojiItem.fromCodePoint(127745), EmojiItem.fromCodePoint(127746), EmojiItem.fromCodePoint(9748),
        EmojiItem.fromCodePoint(128167), EmojiItem.fromCodePoint(9889), EmojiItem.fromCodePoint(127744), EmojiItem.fromCodePoint(10052), EmojiItem.fromCodePoint(9924), EmojiItem.fromCodePoint(127769), EmojiItem.fromCodePoint(127774),
        EmojiItem.fromCodePoint(127773), EmojiItem.fromCodePoint(127770), EmojiItem.fromCodePoint(127771), EmojiItem.fromCodePoint(127772), EmojiItem.fromCodePoint(127761), EmojiItem.fromCodePoint(127762), EmojiItem.fromCodePoint(127763),
        EmojiItem.fromCodePoint(127764), EmojiItem.fromCodePoint(127765), EmojiItem.fromCodePoint(127766), EmojiItem.fromCodePoint(127767), EmojiItem.fromCodePoint(127768), EmojiItem.fromCodePoint(127889), EmojiItem.fromCodePoint(127748),
        EmojiItem.fromCodePoint(127749), EmojiItem.fromCodePoint(127751), EmojiItem.fromCodePoint(127750), EmojiItem.fromCodePoint(127747), EmojiItem.fromCodePoint(127756), EmojiItem.fromCodePoint(127753), EmojiItem.fromCodePoint(127754),
        EmojiItem.fromCodePoint(127755), EmojiItem.fromCodePoint(127758), EmojiItem.fromCodePoint(127759), EmojiItem.fromCodePoint(127757), EmojiItem.fromCodePoint(127760)
    };

}
