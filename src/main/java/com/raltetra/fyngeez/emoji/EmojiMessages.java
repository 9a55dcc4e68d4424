/*
 * A fixed catalogue of text pictures made of several characters, each wrapped in an EmojiItem and
 * exposed as one public list. The list is built once when the class loads and is wrapped in an
 * unmodifiable view, so calling add, remove or set on it throws UnsupportedOperationException. The
 * private constructor leaves the static field as the only way in.
 */
package com.raltetra.fyngeez.emoji;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The "EMOJI ART" page: small text pictures made of several characters. Each is at least five
 * chars long, so a tap does not put it into the recent list, and none starts with two spaces,
 * which would make it a header row.
 */
public final class EmojiMessages {

    /**
     * Backslashes are doubled for Java, so "¯\\_(ツ)_/¯" commits a single backslash. Several
     * entries use surrogate pairs or combining marks, so their String length is larger than the
     * number of glyphs shown.
     */
    public static final List<EmojiItem> messages = Collections.unmodifiableList(Arrays.asList(
            new EmojiItem("¯\\_(ツ)_/¯"),
            new EmojiItem("( ͡° ͜ʖ ͡°)"),
            new EmojiItem("(╯°□°)╯︵ ┻━┻"),
            new EmojiItem("┬─┬ノ( º _ ºノ)"),
            new EmojiItem("ʕ•ᴥ•ʔ"),
            new EmojiItem("(ಠ_ಠ)"),
            new EmojiItem("(•_•)"),
            new EmojiItem("( •_•)>⌐■-■"),
            new EmojiItem("(⌐■_■)"),
            new EmojiItem("ヽ(•‿•)ノ"),
            new EmojiItem("(づ｡◕‿‿◕｡)づ"),
            new EmojiItem("٩(◕‿◕｡)۶"),
            new EmojiItem("(✿◠‿◠)"),
            new EmojiItem("(｡♥‿♥｡)"),
            new EmojiItem("(ᵔᴥᵔ)"),
            new EmojiItem("ᕦ(ò_óˇ)ᕤ"),
            new EmojiItem("(¬‿¬)"),
            new EmojiItem("(^_^)/"),
            new EmojiItem("\\(^o^)/"),
            new EmojiItem("(>_<)"),
            new EmojiItem("(T_T)"),
            new EmojiItem("(;´༎ຶД༎ຶ`)"),
            new EmojiItem("(~˘▾˘)~"),
            new EmojiItem("♪┏(・o･)┛♪"),
            new EmojiItem("(っ˘ڡ˘ς)"),
            new EmojiItem("(๑•̀ㅂ•́)و✧"),
            new EmojiItem("(°ロ°) !"),
            new EmojiItem("(─‿‿─)"),
            new EmojiItem("(=^･ω･^=)"),
            new EmojiItem("<3 <3 <3"),
            new EmojiItem("❤️❤️❤️"),
            new EmojiItem("👍👍👍"),
            new EmojiItem("😂😂😂"),
            new EmojiItem("🎉🎂🎁"),
            new EmojiItem("🌹🌹🌹")
    ));

    private EmojiMessages() {
    }
}
