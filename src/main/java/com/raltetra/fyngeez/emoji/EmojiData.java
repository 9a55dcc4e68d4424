/*
 * Builds the panel's flat emoji list once, in static initialisation, and records each category's
 * header index. The fields must stay in declaration order: list has to exist before
 * categoryOffsets runs addCategory, and emojis wraps that same list afterwards.
 */
package com.raltetra.fyngeez.emoji;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The full emoji list of the emoji panel, built once from the emoji groups and the symbol table.
 * Each category starts with a header item (text beginning with two spaces) followed by its
 * emojis; categoryOffsets holds the index of each header in emojis, in category order.
 */
public final class EmojiData {

    // index ranges inside FoodEmojiGroup.emojis and SymbolTable.symbols (see their comments)
    private static final int FOOD_FIRST_DRINK = 61;
    /**
     * Index bounds are start-inclusive and end-exclusive, as Arrays.copyOfRange takes them.
     */
    private static final int FOOD_FIRST_PLANT = 119;
    private static final int SYMBOLS_FIRST_FLAG = 24;
    private static final int SYMBOLS_FIRST_CIRCLED = 271;

    /**
     * Must stay declared above categoryOffsets: static fields initialise in order, and addCategory
     * would otherwise find list still null.
     */
    private static final List<EmojiItem> list = new ArrayList<>();

    /**
     * The calls run in this order, so offsets rise. Smileys is 0; Clothing is 1 plus the smiley
     * count; Clothing's 34 items put Animals 35 further on, and Animals' 61 food-group items plus
     * 37 animal items put Food & Drink 99 after Animals.
     */
    public static final int[] categoryOffsets = {
            addCategory("  Smileys", SmileyEmojiGroup.emojis),
            addCategory("  Clothing", ClothingEmojiGroup.emojis),
            addCategory("  Animals", range(FoodEmojiGroup.emojis, 0, FOOD_FIRST_DRINK),
                    AnimalEmojiGroup.emojis),
            addCategory("  Food & Drink", range(FoodEmojiGroup.emojis, FOOD_FIRST_DRINK, FOOD_FIRST_PLANT)),
            addCategory("  Nature", range(FoodEmojiGroup.emojis, FOOD_FIRST_PLANT,
                    FoodEmojiGroup.emojis.length)),
            addCategory("  Symbols", SymbolEmojiGroup.emojis),
            addCategory("  Signs", range(SymbolTable.symbols, 0, SYMBOLS_FIRST_FLAG),
                    range(SymbolTable.symbols, SYMBOLS_FIRST_CIRCLED, SymbolTable.symbols.length)),
            addCategory("  Flags", range(SymbolTable.symbols, SYMBOLS_FIRST_FLAG, SYMBOLS_FIRST_CIRCLED))
    };

    /** Read-only; headers sit at categoryOffsets. */
    public static final List<EmojiItem> emojis = Collections.unmodifiableList(list);

    private EmojiData() {
    }

    /** Appends a header and the given items; returns the header's index. */
    private static int addCategory(String header, EmojiItem[]... parts) {
        // Taken before the header is added, so it is the header's index.
        int offset = list.size();
        list.add(new EmojiItem(header));
        for (EmojiItem[] part : parts)
            list.addAll(Arrays.asList(part));
        return offset;
    }

    private static EmojiItem[] range(EmojiItem[] items, int from, int to) {
        return Arrays.copyOfRange(items, from, to);
    }
}
