/*
 * Holds fixed tables of int values with no methods. Each public int[] field is one list, and each
 * int field gives a position in the list whose name it starts with, so a reader reaches one entry
 * as ARRAY[ARRAY_INDEX_n]. Every array holds its values in strictly ascending numeric order. A
 * multi-entry array is named after its first value, its last value and its length, and a one-entry
 * array is ATTR_ plus its value. The INDEX fields are compile-time constants that other classes
 * copy in when compiled, while each array is one shared object whose final fixes only the
 * reference, not the elements.
 */
package app.resource;

/**
 * Attribute id arrays for styled attributes. Each int constant is the position of an
 * attribute within the array whose name it starts with.
 */
public final class ResourceIds {

    /**
     * Twenty-nine entries, matching the 29 in the name, from 0x7f040048 to 0x7f04040e. No position
     * constants exist for this array, so a position must be counted from the list. For example,
     * 0x7f040168 is the thirteenth value, which is position 12.
     */
    public static final int[] ATTRS_7F040048_7F04040E_29 = {
            0x7f040048,
            0x7f040050,
            0x7f040051,
            0x7f0400e9,
            0x7f0400ea,
            0x7f0400eb,
            0x7f0400ec,
            0x7f0400ed,
            0x7f0400ee,
            0x7f040134,
            0x7f04014d,
            0x7f04014e,
            0x7f040168,
            0x7f0401e1,
            0x7f0401e8,
            0x7f0401ee,
            0x7f0401ef,
            0x7f0401f2,
            0x7f040212,
            0x7f040227,
            0x7f0402ad,
            0x7f0402f5,
            0x7f040329,
            0x7f04033a,
            0x7f04033b,
            0x7f04039c,
            0x7f04039f,
            0x7f040404,
            0x7f04040e
    };

    /**
     * A one-entry array is named ATTR_ plus its value. Its only valid position is 0, and reading
     * position 1 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ATTR_010100B3 = {
            0x010100b3
    };

    /**
     * The single value 0x0101013f also opens ATTRS_0101013F_7F0400F5_13 at position 0 and sits at
     * position 11 in ATTRS_010100C4_7F040434_110. A value's position therefore depends on which
     * array is read.
     */
    public static final int[] ATTR_0101013F = {
            0x0101013f
    };

    /**
     * Zero-length array. A loop over it runs no times, and any index into it throws
     * ArrayIndexOutOfBoundsException, so code using it can read no entries.
     */
    public static final int[] EMPTY_ATTRS = {
    };

    /**
     * Five of these six values also appear in ATTRS_7F040048_7F04040E_29, but at other positions.
     * 0x7f0401e1 is position 3 here and position 13 there, because each array is sorted on its
     * own.
     */
    public static final int[] ATTRS_7F040048_7F04040E_6 = {
            0x7f040048,
            0x7f040050,
            0x7f0400c2,
            0x7f0401e1,
            0x7f04039f,
            0x7f04040e
    };

    /**
     * Two entries, so the valid positions are 0 and 1.
     */
    public static final int[] ATTRS_7F040180_7F040218_2 = {
            0x7f040180,
            0x7f040218
    };

    /**
     * The value 0x010100f2 is numerically below every 0x7f04 value, which is why ascending order
     * puts it first. The remaining seven entries follow at positions 1 to 7.
     */
    public static final int[] ATTRS_010100F2_7F040371_8 = {
            0x010100f2,
            0x7f04007f,
            0x7f040080,
            0x7f0402a2,
            0x7f0402a3,
            0x7f0402f1,
            0x7f04036f,
            0x7f040371
    };

    /**
     * Holds the same six values in the same order as ATTRS_0101011C_0101030D_6_DUPLICATE, but the
     * two are separate objects. For these two arrays, == is false and java.util.Arrays.equals is
     * true, and writing an element of one leaves the other unchanged.
     */
    public static final int[] ATTRS_0101011C_0101030D_6 = {
            0x0101011c,
            0x01010194,
            0x01010195,
            0x01010196,
            0x0101030c,
            0x0101030d
    };

    /**
     * 0x01010199 is the last entry here at position 1, the first entry of
     * ATTRS_01010199_0101044B_4 at position 0, and the sole entry of ATTR_01010199.
     */
    public static final int[] ATTRS_010100D0_01010199_2 = {
            0x010100d0,
            0x01010199
    };

    /**
     * The last three values are consecutive, so from position 1 on, each position is the value
     * minus 0x01010448. For example, 0x0101044b is at 0x0101044b - 0x01010448 = 3.
     */
    public static final int[] ATTRS_01010199_0101044B_4 = {
            0x01010199,
            0x01010449,
            0x0101044a,
            0x0101044b
    };

    /**
     * Eight entries: three values below 0x7f000000 at positions 0 to 2, then five 0x7f04 values at
     * positions 3 to 7. 0x7f040168 lands at position 3.
     */
    public static final int[] ATTRS_010100D4_7F040393_8 = {
            0x010100d4,
            0x0101048f,
            0x01010540,
            0x7f040168,
            0x7f040181,
            0x7f040298,
            0x7f040299,
            0x7f040393
    };

    /**
     * 0x7f04038f is not in this list, so the run breaks after position 1. 0x7f040390 is position 2
     * and 0x7f040391 is position 3, so a position cannot be found by subtracting from the first
     * value.
     */
    public static final int[] ATTRS_7F04038D_7F040391_4 = {
            0x7f04038d,
            0x7f04038e,
            0x7f040390,
            0x7f040391
    };

    /**
     * The first array here with named positions. Its constants INDEX_0 and INDEX_1 follow it
     * directly and cover both of its entries.
     */
    public static final int[] ATTRS_7F040296_7F040297_2 = {
            0x7f040296,
            0x7f040297
    };
    /**
     * ATTRS_7F040296_7F040297_2[ATTRS_7F040296_7F040297_2_INDEX_0] yields 0x7f040296. Because this
     * is a compile-time constant, a class that uses it keeps the old number until it is
     * recompiled.
     */
    public static final int ATTRS_7F040296_7F040297_2_INDEX_0 = 0;
    /**
     * The last valid position, one less than the length of 2. A position of 2 would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int ATTRS_7F040296_7F040297_2_INDEX_1 = 1;

    /**
     * Four entries. The last two, 0x7f040402 and 0x7f040403, are adjacent values at positions 2
     * and 3.
     */
    public static final int[] ATTRS_01010119_7F040403_4 = {
            0x01010119,
            0x7f040384,
            0x7f040402,
            0x7f040403
    };

    /**
     * Four entries, with 0x7f0403fe to 0x7f040400 consecutive at positions 1 to 3.
     */
    public static final int[] ATTRS_01010142_7F040400_4 = {
            0x01010142,
            0x7f0403fe,
            0x7f0403ff,
            0x7f040400
    };

    /**
     * Seven entries, all below 0x7f000000. The four consecutive values 0x0101016d to 0x01010170
     * occupy positions 1 to 4.
     */
    public static final int[] ATTRS_01010034_01010393_7 = {
            0x01010034,
            0x0101016d,
            0x0101016e,
            0x0101016f,
            0x01010170,
            0x01010392,
            0x01010393
    };

    /**
     * Twenty-one entries. 0x7f04015a is absent from the middle run, so 0x7f040159 is position 9
     * and 0x7f04015b is position 10. The last four values also end ATTRS_01010095_7F0403EE_16,
     * where they sit at positions 12 to 15.
     */
    public static final int[] ATTRS_01010034_7F0403EE_21 = {
            0x01010034,
            0x7f040042,
            0x7f040043,
            0x7f040044,
            0x7f040045,
            0x7f040046,
            0x7f040156,
            0x7f040157,
            0x7f040158,
            0x7f040159,
            0x7f04015b,
            0x7f04015c,
            0x7f04015d,
            0x7f04015e,
            0x7f040198,
            0x7f0401ae,
            0x7f0401b7,
            0x7f040256,
            0x7f04029b,
            0x7f0403d2,
            0x7f0403ee
    };

    /**
     * The longest array, with 127 entries and no position constants. Positions must be counted by
     * hand. For example, 0x7f04000d is absent, so 0x7f04000e follows 0x7f04000c at position 15,
     * and 0x7f040041 lands at position 39.
     */
    public static final int[] ATTRS_01010057_7F040447_127 = {
            0x01010057,
            0x010100ae,
            0x7f040000,
            0x7f040001,
            0x7f040002,
            0x7f040003,
            0x7f040004,
            0x7f040005,
            0x7f040006,
            0x7f040007,
            0x7f040008,
            0x7f040009,
            0x7f04000a,
            0x7f04000b,
            0x7f04000c,
            0x7f04000e,
            0x7f04000f,
            0x7f040010,
            0x7f040011,
            0x7f040012,
            0x7f040013,
            0x7f040014,
            0x7f040015,
            0x7f040016,
            0x7f040017,
            0x7f040018,
            0x7f040019,
            0x7f04001a,
            0x7f04001b,
            0x7f04001c,
            0x7f04001d,
            0x7f04001e,
            0x7f04001f,
            0x7f040020,
            0x7f040024,
            0x7f04002a,
            0x7f04002b,
            0x7f04002c,
            0x7f04002d,
            0x7f040041,
            0x7f040067,
            0x7f040078,
            0x7f040079,
            0x7f04007a,
            0x7f04007b,
            0x7f04007c,
            0x7f040082,
            0x7f040083,
            0x7f040095,
            0x7f04009e,
            0x7f0400ca,
            0x7f0400cb,
            0x7f0400cc,
            0x7f0400cd,
            0x7f0400ce,
            0x7f0400cf,
            0x7f0400d0,
            0x7f0400d7,
            0x7f0400d8,
            0x7f0400df,
            0x7f0400f8,
            0x7f040143,
            0x7f040148,
            0x7f040149,
            0x7f04014f,
            0x7f040151,
            0x7f040160,
            0x7f040161,
            0x7f040164,
            0x7f040165,
            0x7f040167,
            0x7f0401ee,
            0x7f040210,
            0x7f04029e,
            0x7f04029f,
            0x7f0402a0,
            0x7f0402a1,
            0x7f0402a4,
            0x7f0402a5,
            0x7f0402a6,
            0x7f0402a7,
            0x7f0402a8,
            0x7f0402a9,
            0x7f0402aa,
            0x7f0402ab,
            0x7f0402ac,
            0x7f040311,
            0x7f040312,
            0x7f040313,
            0x7f040328,
            0x7f04032a,
            0x7f04033e,
            0x7f040340,
            0x7f040341,
            0x7f040342,
            0x7f040357,
            0x7f04035a,
            0x7f04035c,
            0x7f04035d,
            0x7f040381,
            0x7f040382,
            0x7f0403af,
            0x7f0403dd,
            0x7f0403df,
            0x7f0403e0,
            0x7f0403e1,
            0x7f0403e3,
            0x7f0403e4,
            0x7f0403e5,
            0x7f0403e6,
            0x7f0403e9,
            0x7f0403ea,
            0x7f040410,
            0x7f040411,
            0x7f040412,
            0x7f040413,
            0x7f040433,
            0x7f04043e,
            0x7f04043f,
            0x7f040440,
            0x7f040441,
            0x7f040442,
            0x7f040443,
            0x7f040444,
            0x7f040445,
            0x7f040446,
            0x7f040447
    };

    /**
     * Seven entries, each with its own constant, INDEX_0 to INDEX_6, listed below.
     */
    public static final int[] ATTRS_7F040049_7F040432_7 = {
            0x7f040049,
            0x7f040054,
            0x7f040056,
            0x7f0401f0,
            0x7f0402cf,
            0x7f0402fa,
            0x7f040432
    };
    /**
     * Each constant equals the position it names. Reading ATTRS_7F040049_7F040432_7 at INDEX_4
     * goes through 0x7f040049, 0x7f040054, 0x7f040056 and 0x7f0401f0 to return 0x7f0402cf.
     */
    public static final int ATTRS_7F040049_7F040432_7_INDEX_0 = 0;
    public static final int ATTRS_7F040049_7F040432_7_INDEX_1 = 1;
    public static final int ATTRS_7F040049_7F040432_7_INDEX_2 = 2;
    public static final int ATTRS_7F040049_7F040432_7_INDEX_3 = 3;
    public static final int ATTRS_7F040049_7F040432_7_INDEX_4 = 4;
    public static final int ATTRS_7F040049_7F040432_7_INDEX_5 = 5;
    /**
     * The last position, equal to length 7 minus one. If an entry is inserted into the array,
     * every constant at or after the insertion point must grow by one to keep pointing at the same
     * value.
     */
    public static final int ATTRS_7F040049_7F040432_7_INDEX_6 = 6;

    /**
     * Nine entries with no position constants. 0x7f04041c to 0x7f040421 are not consecutive here,
     * so 0x7f04041f is position 7 and 0x7f040421 is position 8.
     */
    public static final int[] ATTRS_01010139_7F040421_9 = {
            0x01010139,
            0x7f0401e6,
            0x7f040213,
            0x7f0402db,
            0x7f040366,
            0x7f040368,
            0x7f04041c,
            0x7f04041f,
            0x7f040421
    };

    /**
     * The last three values, 0x7f040308, 0x7f04030b and 0x7f04030d, are the whole of
     * ATTRS_7F040308_7F04030D_3. They sit at positions 8, 9 and 10 here and at 0, 1 and 2 there.
     */
    public static final int[] ATTRS_7F040052_7F04030D_11 = {
            0x7f040052,
            0x7f040168,
            0x7f04018c,
            0x7f04018d,
            0x7f04018e,
            0x7f04018f,
            0x7f040190,
            0x7f0401e9,
            0x7f040308,
            0x7f04030b,
            0x7f04030d
    };

    /**
     * Twelve entries, each named by a constant from INDEX_0 to INDEX_11 below.
     */
    public static final int[] ATTRS_7F040052_7F0402D6_12 = {
            0x7f040052,
            0x7f040168,
            0x7f04021f,
            0x7f040222,
            0x7f040224,
            0x7f040225,
            0x7f040228,
            0x7f040234,
            0x7f040235,
            0x7f040236,
            0x7f04024f,
            0x7f0402d6
    };
    /**
     * This array and ATTRS_7F040052_7F04030D_11 both start with 0x7f040052 and 0x7f040168.
     * Positions 0 and 1 agree between them, but from position 2 they differ (0x7f04021f here,
     * 0x7f04018c there), so the constants below apply only to this array.
     */
    public static final int ATTRS_7F040052_7F0402D6_12_INDEX_0 = 0;
    public static final int ATTRS_7F040052_7F0402D6_12_INDEX_1 = 1;
    public static final int ATTRS_7F040052_7F0402D6_12_INDEX_2 = 2;
    public static final int ATTRS_7F040052_7F0402D6_12_INDEX_3 = 3;
    public static final int ATTRS_7F040052_7F0402D6_12_INDEX_4 = 4;
    public static final int ATTRS_7F040052_7F0402D6_12_INDEX_5 = 5;
    public static final int ATTRS_7F040052_7F0402D6_12_INDEX_6 = 6;
    /**
     * Position 7 holds 0x7f040234. 0x7f04022x values such as 0x7f040226 and 0x7f040227 are absent,
     * so the positions here do not follow the value spacing.
     */
    public static final int ATTRS_7F040052_7F0402D6_12_INDEX_7 = 7;
    public static final int ATTRS_7F040052_7F0402D6_12_INDEX_8 = 8;
    public static final int ATTRS_7F040052_7F0402D6_12_INDEX_9 = 9;
    public static final int ATTRS_7F040052_7F0402D6_12_INDEX_10 = 10;
    public static final int ATTRS_7F040052_7F0402D6_12_INDEX_11 = 11;

    /**
     * Thirteen entries, with constants for positions 0 to 11 only. The last value, 0x7f040363 at
     * position 12, has no constant, and the one before it, 0x7f040360 at position 11, has one.
     */
    public static final int[] ATTRS_01010440_7F040363_13 = {
            0x01010440,
            0x7f040052,
            0x7f04005d,
            0x7f04005e,
            0x7f04005f,
            0x7f040060,
            0x7f040061,
            0x7f040063,
            0x7f040064,
            0x7f040065,
            0x7f0401cb,
            0x7f040360,
            0x7f040363
    };
    /**
     * With this set of constants, the array is read from position 0 (0x01010440) to position 11
     * (0x7f040360).
     */
    public static final int ATTRS_01010440_7F040363_13_INDEX_0 = 0;
    public static final int ATTRS_01010440_7F040363_13_INDEX_1 = 1;
    public static final int ATTRS_01010440_7F040363_13_INDEX_2 = 2;
    public static final int ATTRS_01010440_7F040363_13_INDEX_3 = 3;
    public static final int ATTRS_01010440_7F040363_13_INDEX_4 = 4;
    public static final int ATTRS_01010440_7F040363_13_INDEX_5 = 5;
    public static final int ATTRS_01010440_7F040363_13_INDEX_6 = 6;
    public static final int ATTRS_01010440_7F040363_13_INDEX_7 = 7;
    public static final int ATTRS_01010440_7F040363_13_INDEX_8 = 8;
    public static final int ATTRS_01010440_7F040363_13_INDEX_9 = 9;
    public static final int ATTRS_01010440_7F040363_13_INDEX_10 = 10;
    /**
     * The highest constant for this array. The array's length is 13, so 11 is one short of the
     * last position, 12.
     */
    public static final int ATTRS_01010440_7F040363_13_INDEX_11 = 11;

    /**
     * One entry, 0x7f040031, at position 0.
     */
    public static final int[] ATTR_7F040031 = {
            0x7f040031
    };

    /**
     * Thirteen entries but a single position constant, INDEX_3, below. The other twelve positions
     * have no name in this file.
     */
    public static final int[] ATTRS_0101013F_7F0400F5_13 = {
            0x0101013f,
            0x01010140,
            0x7f040086,
            0x7f040087,
            0x7f040088,
            0x7f04008a,
            0x7f04008b,
            0x7f04008c,
            0x7f0400ef,
            0x7f0400f0,
            0x7f0400f2,
            0x7f0400f3,
            0x7f0400f5
    };
    /**
     * Position 3 holds 0x7f040087, the fourth value after 0x0101013f, 0x01010140 and 0x7f040086.
     */
    public static final int ATTRS_0101013F_7F0400F5_13_INDEX_3 = 3;

    /**
     * Forty-two entries. Constants cover positions 0 to 37 and 39 to 41, and position 38, which
     * holds 0x7f040363, has none.
     */
    public static final int[] ATTRS_01010034_7F0403EF_42 = {
            0x01010034,
            0x01010095,
            0x01010098,
            0x010100ab,
            0x0101011f,
            0x0101014f,
            0x010101e5,
            0x7f040098,
            0x7f040099,
            0x7f04009c,
            0x7f04009d,
            0x7f04009f,
            0x7f0400a0,
            0x7f0400a1,
            0x7f0400a3,
            0x7f0400a4,
            0x7f0400a5,
            0x7f0400a6,
            0x7f0400a7,
            0x7f0400a8,
            0x7f0400a9,
            0x7f0400ae,
            0x7f0400af,
            0x7f0400b0,
            0x7f0400b2,
            0x7f0400bb,
            0x7f0400bc,
            0x7f0400bd,
            0x7f0400be,
            0x7f0400bf,
            0x7f0400c0,
            0x7f0400c1,
            0x7f040176,
            0x7f0401e7,
            0x7f040204,
            0x7f040209,
            0x7f04034a,
            0x7f040360,
            0x7f040363,
            0x7f04036b,
            0x7f0403eb,
            0x7f0403ef
    };
    /**
     * 0x01010034 also heads several other arrays in this file, such as ATTRS_01010034_7F0403EE_21
     * and ATTRS_01010034_7F04029B_3, but this constant is defined for this array alone.
     */
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_0 = 0;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_1 = 1;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_2 = 2;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_3 = 3;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_4 = 4;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_5 = 5;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_6 = 6;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_7 = 7;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_8 = 8;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_9 = 9;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_10 = 10;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_11 = 11;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_12 = 12;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_13 = 13;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_14 = 14;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_15 = 15;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_16 = 16;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_17 = 17;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_18 = 18;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_19 = 19;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_20 = 20;
    /**
     * Position 21 holds 0x7f0400ae. The run 0x7f0400a3 to 0x7f0400a9 ends at position 20, and
     * 0x7f0400aa to 0x7f0400ad are absent.
     */
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_21 = 21;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_22 = 22;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_23 = 23;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_24 = 24;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_25 = 25;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_26 = 26;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_27 = 27;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_28 = 28;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_29 = 29;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_30 = 30;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_31 = 31;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_32 = 32;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_33 = 33;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_34 = 34;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_35 = 35;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_36 = 36;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_37 = 37;
    /**
     * The numbering jumps from 37 to 39 here. Position 39 holds 0x7f04036b, and position 38
     * between them holds 0x7f040363.
     */
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_39 = 39;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_40 = 40;
    public static final int ATTRS_01010034_7F0403EF_42_INDEX_41 = 41;

    /**
     * Seven entries, each with a constant below. The last two values, 0x7f04035e and 0x7f040374,
     * also close ATTRS_7F040096_7F040374_3, at positions 1 and 2 there but at 4 and 6 here.
     */
    public static final int[] ATTRS_7F040097_7F040374_7 = {
            0x7f040097,
            0x7f0400aa,
            0x7f0400ab,
            0x7f0400ac,
            0x7f04035e,
            0x7f040372,
            0x7f040374
    };
    /**
     * INDEX_0 reads 0x7f040097, and positions 1 to 3 then read the consecutive values 0x7f0400aa
     * to 0x7f0400ac.
     */
    public static final int ATTRS_7F040097_7F040374_7_INDEX_0 = 0;
    public static final int ATTRS_7F040097_7F040374_7_INDEX_1 = 1;
    public static final int ATTRS_7F040097_7F040374_7_INDEX_2 = 2;
    public static final int ATTRS_7F040097_7F040374_7_INDEX_3 = 3;
    public static final int ATTRS_7F040097_7F040374_7_INDEX_4 = 4;
    public static final int ATTRS_7F040097_7F040374_7_INDEX_5 = 5;
    public static final int ATTRS_7F040097_7F040374_7_INDEX_6 = 6;

    /**
     * 0x7f040215 is not listed, so 0x7f040216 is position 1 and 0x7f040217 is position 2.
     */
    public static final int[] ATTRS_7F040214_7F040217_3 = {
            0x7f040214,
            0x7f040216,
            0x7f040217
    };

    /**
     * Two entries, each with its own constant.
     */
    public static final int[] ATTRS_7F0400B7_7F0400BA_2 = {
            0x7f0400b7,
            0x7f0400ba
    };
    public static final int ATTRS_7F0400B7_7F0400BA_2_INDEX_0 = 0;
    public static final int ATTRS_7F0400B7_7F0400BA_2_INDEX_1 = 1;

    /**
     * Three entries: 0x7f0400b8, 0x7f0402c7 and 0x7f04035f. 0x7f0402c7 is also the one entry of
     * ATTR_7F0402C7.
     */
    public static final int[] ATTRS_7F0400B8_7F04035F_3 = {
            0x7f0400b8,
            0x7f0402c7,
            0x7f04035f
    };
    /**
     * The three constants name positions 0 to 2, covering the array's whole length of 3.
     */
    public static final int ATTRS_7F0400B8_7F04035F_3_INDEX_0 = 0;
    public static final int ATTRS_7F0400B8_7F04035F_3_INDEX_1 = 1;
    public static final int ATTRS_7F0400B8_7F04035F_3_INDEX_2 = 2;

    /**
     * Seventeen entries with no position constants. The run 0x7f040183 to 0x7f040189 fills
     * positions 3 to 9.
     */
    public static final int[] ATTRS_7F0400C6_7F04040F_17 = {
            0x7f0400c6,
            0x7f0400c7,
            0x7f0400f6,
            0x7f040183,
            0x7f040184,
            0x7f040185,
            0x7f040186,
            0x7f040187,
            0x7f040188,
            0x7f040189,
            0x7f0402d2,
            0x7f040352,
            0x7f040354,
            0x7f040394,
            0x7f040404,
            0x7f040405,
            0x7f04040f
    };

    /**
     * Two adjacent values, at positions 0 and 1.
     */
    public static final int[] ATTRS_7F04025E_7F04025F_2 = {
            0x7f04025e,
            0x7f04025f
    };

    /**
     * Three entries. The first, 0x010101a5, also opens ATTRS_010101A5_01010514_2.
     */
    public static final int[] ATTRS_010101A5_7F040032_3 = {
            0x010101a5,
            0x0101031f,
            0x7f040032
    };

    /**
     * Four entries. The last, 0x7f040085, is the fourth value, and 0x7f04007e to 0x7f040083 are
     * not listed between positions 1 and 2.
     */
    public static final int[] ATTRS_01010107_7F040085_4 = {
            0x01010107,
            0x7f04007d,
            0x7f040084,
            0x7f040085
    };

    /**
     * 110 entries with no position constants. It differs from ATTRS_010100C4_7F040427_112 by
     * ending with 0x7f040434 and lacking 0x010101b5, 0x010101b6 and 0x7f040142, so shared values
     * move. For example, 0x7f040155 is position 34 here but 37 there.
     */
    public static final int[] ATTRS_010100C4_7F040434_110 = {
            0x010100c4,
            0x010100d0,
            0x010100dc,
            0x010100f4,
            0x010100f5,
            0x010100f7,
            0x010100f8,
            0x010100f9,
            0x010100fa,
            0x0101011f,
            0x01010120,
            0x0101013f,
            0x01010140,
            0x0101031f,
            0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103b5,
            0x010103b6,
            0x010103fa,
            0x01010440,
            0x7f040037,
            0x7f040058,
            0x7f040059,
            0x7f04005a,
            0x7f040093,
            0x7f0400e4,
            0x7f0400e5,
            0x7f040155,
            0x7f04019a,
            0x7f04019b,
            0x7f04019c,
            0x7f04019d,
            0x7f04019e,
            0x7f04019f,
            0x7f0401a0,
            0x7f0401a1,
            0x7f0401a2,
            0x7f0401a3,
            0x7f0401a4,
            0x7f0401a5,
            0x7f0401a6,
            0x7f0401a8,
            0x7f0401a9,
            0x7f0401aa,
            0x7f0401ab,
            0x7f0401ac,
            0x7f040260,
            0x7f040261,
            0x7f040262,
            0x7f040263,
            0x7f040264,
            0x7f040265,
            0x7f040266,
            0x7f040267,
            0x7f040268,
            0x7f040269,
            0x7f04026a,
            0x7f04026b,
            0x7f04026c,
            0x7f04026d,
            0x7f04026e,
            0x7f04026f,
            0x7f040270,
            0x7f040271,
            0x7f040272,
            0x7f040273,
            0x7f040274,
            0x7f040275,
            0x7f040276,
            0x7f040277,
            0x7f040278,
            0x7f040279,
            0x7f04027a,
            0x7f04027b,
            0x7f04027c,
            0x7f04027d,
            0x7f04027e,
            0x7f04027f,
            0x7f040280,
            0x7f040281,
            0x7f040282,
            0x7f040283,
            0x7f040284,
            0x7f040285,
            0x7f040286,
            0x7f040287,
            0x7f040288,
            0x7f040289,
            0x7f04028b,
            0x7f04028c,
            0x7f04028d,
            0x7f04028e,
            0x7f04028f,
            0x7f040290,
            0x7f040291,
            0x7f040292,
            0x7f0402eb,
            0x7f0402ec,
            0x7f04031a,
            0x7f040322,
            0x7f040425,
            0x7f040427,
            0x7f040434
    };

    /**
     * Ninety-one entries. The long run 0x7f040260 to 0x7f040289 is shared with the 110- and
     * 112-entry arrays, but it starts at a different position in each, since the values before it
     * differ.
     */
    public static final int[] ATTRS_010100C4_7F040295_91 = {
            0x010100c4,
            0x010100d5,
            0x010100d6,
            0x010100d7,
            0x010100d8,
            0x010100d9,
            0x010100dc,
            0x0101011f,
            0x01010120,
            0x0101013f,
            0x01010140,
            0x010103b3,
            0x010103b4,
            0x01010440,
            0x7f040058,
            0x7f040059,
            0x7f04005a,
            0x7f040093,
            0x7f0400e1,
            0x7f0400e4,
            0x7f0400e5,
            0x7f04019a,
            0x7f04019b,
            0x7f04019c,
            0x7f04019d,
            0x7f04019e,
            0x7f04019f,
            0x7f0401a0,
            0x7f0401a1,
            0x7f0401a2,
            0x7f0401a3,
            0x7f0401a4,
            0x7f0401a5,
            0x7f0401a6,
            0x7f0401a8,
            0x7f0401a9,
            0x7f0401aa,
            0x7f0401ab,
            0x7f0401ac,
            0x7f040258,
            0x7f040260,
            0x7f040261,
            0x7f040262,
            0x7f040263,
            0x7f040264,
            0x7f040265,
            0x7f040266,
            0x7f040267,
            0x7f040268,
            0x7f040269,
            0x7f04026a,
            0x7f04026b,
            0x7f04026c,
            0x7f04026d,
            0x7f04026e,
            0x7f04026f,
            0x7f040270,
            0x7f040271,
            0x7f040272,
            0x7f040273,
            0x7f040274,
            0x7f040275,
            0x7f040276,
            0x7f040277,
            0x7f040278,
            0x7f040279,
            0x7f04027a,
            0x7f04027b,
            0x7f04027c,
            0x7f04027d,
            0x7f04027e,
            0x7f04027f,
            0x7f040280,
            0x7f040281,
            0x7f040282,
            0x7f040283,
            0x7f040284,
            0x7f040285,
            0x7f040286,
            0x7f040287,
            0x7f040288,
            0x7f040289,
            0x7f04028b,
            0x7f04028c,
            0x7f04028d,
            0x7f04028e,
            0x7f04028f,
            0x7f040290,
            0x7f040291,
            0x7f040292,
            0x7f040295
    };

    /**
     * Two entries with no position constants.
     */
    public static final int[] ATTRS_7F0400E7_7F040326_2 = {
            0x7f0400e7,
            0x7f040326
    };

    /**
     * 112 entries: the 110-entry array without 0x7f040434, plus 0x010101b5 and 0x010101b6 at
     * positions 13 and 14 and 0x7f040142 at position 36. Each of those additions shifts every
     * later value one place further along.
     */
    public static final int[] ATTRS_010100C4_7F040427_112 = {
            0x010100c4,
            0x010100d0,
            0x010100dc,
            0x010100f4,
            0x010100f5,
            0x010100f7,
            0x010100f8,
            0x010100f9,
            0x010100fa,
            0x0101011f,
            0x01010120,
            0x0101013f,
            0x01010140,
            0x010101b5,
            0x010101b6,
            0x0101031f,
            0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103b5,
            0x010103b6,
            0x010103fa,
            0x01010440,
            0x7f040037,
            0x7f040058,
            0x7f040059,
            0x7f04005a,
            0x7f040093,
            0x7f0400e4,
            0x7f0400e5,
            0x7f040142,
            0x7f040155,
            0x7f04019a,
            0x7f04019b,
            0x7f04019c,
            0x7f04019d,
            0x7f04019e,
            0x7f04019f,
            0x7f0401a0,
            0x7f0401a1,
            0x7f0401a2,
            0x7f0401a3,
            0x7f0401a4,
            0x7f0401a5,
            0x7f0401a6,
            0x7f0401a8,
            0x7f0401a9,
            0x7f0401aa,
            0x7f0401ab,
            0x7f0401ac,
            0x7f040260,
            0x7f040261,
            0x7f040262,
            0x7f040263,
            0x7f040264,
            0x7f040265,
            0x7f040266,
            0x7f040267,
            0x7f040268,
            0x7f040269,
            0x7f04026a,
            0x7f04026b,
            0x7f04026c,
            0x7f04026d,
            0x7f04026e,
            0x7f04026f,
            0x7f040270,
            0x7f040271,
            0x7f040272,
            0x7f040273,
            0x7f040274,
            0x7f040275,
            0x7f040276,
            0x7f040277,
            0x7f040278,
            0x7f040279,
            0x7f04027a,
            0x7f04027b,
            0x7f04027c,
            0x7f04027d,
            0x7f04027e,
            0x7f04027f,
            0x7f040280,
            0x7f040281,
            0x7f040282,
            0x7f040283,
            0x7f040284,
            0x7f040285,
            0x7f040286,
            0x7f040287,
            0x7f040288,
            0x7f040289,
            0x7f04028b,
            0x7f04028c,
            0x7f04028d,
            0x7f04028e,
            0x7f04028f,
            0x7f040290,
            0x7f040291,
            0x7f040292,
            0x7f0402eb,
            0x7f0402ec,
            0x7f04031a,
            0x7f040322,
            0x7f040425,
            0x7f040427
    };

    /**
     * Two entries, at positions 0 and 1.
     */
    public static final int[] ATTRS_7F04024C_7F040392_2 = {
            0x7f04024c,
            0x7f040392
    };

    /**
     * Seven entries. 0x010100b3, the first, is also the one entry of ATTR_010100B3.
     */
    public static final int[] ATTRS_010100B3_7F040294_7 = {
            0x010100b3,
            0x7f04025b,
            0x7f04025c,
            0x7f04025d,
            0x7f04028a,
            0x7f040293,
            0x7f040294
    };

    /**
     * Nine entries. 0x7f040134 is absent, so position 6 holds 0x7f040133 and position 7 holds
     * 0x7f040135.
     */
    public static final int[] ATTRS_7F040040_7F040136_9 = {
            0x7f040040,
            0x7f04012e,
            0x7f04012f,
            0x7f040130,
            0x7f040131,
            0x7f040132,
            0x7f040133,
            0x7f040135,
            0x7f040136
    };

    /**
     * Eight entries with no position constants.
     */
    public static final int[] ATTRS_7F04003C_7F0403F2_8 = {
            0x7f04003c,
            0x7f04003d,
            0x7f040057,
            0x7f0400c9,
            0x7f04015a,
            0x7f0401bc,
            0x7f040380,
            0x7f0403f2
    };

    /**
     * Six entries. 0x7f040168 at position 1 is a value this array shares with several others in
     * this file.
     */
    public static final int[] ATTRS_7F0400C5_7F040370_6 = {
            0x7f0400c5,
            0x7f040168,
            0x7f04018a,
            0x7f0401e7,
            0x7f04036b,
            0x7f040370
    };

    /**
     * Two adjacent values, each named by a constant below.
     */
    public static final int[] ATTRS_7F04005B_7F04005C_2 = {
            0x7f04005b,
            0x7f04005c
    };
    /**
     * Position 0 holds 0x7f04005b, the same value and position as ATTR_7F04005B with its
     * ATTR_7F04005B_INDEX_0.
     */
    public static final int ATTRS_7F04005B_7F04005C_2_INDEX_0 = 0;
    public static final int ATTRS_7F04005B_7F04005C_2_INDEX_1 = 1;

    /**
     * Seventeen entries. Constants cover positions 0 to 12, 15 and 16. Positions 13 and 14 hold
     * 0x7f040360 and 0x7f040363, the same pair that forms ATTRS_7F040360_7F040363_2, and have no
     * constant here.
     */
    public static final int[] ATTRS_0101000E_7F04042E_17 = {
            0x0101000e,
            0x7f040052,
            0x7f040053,
            0x7f040066,
            0x7f040168,
            0x7f040176,
            0x7f040191,
            0x7f040192,
            0x7f0401e7,
            0x7f0401f1,
            0x7f0402d1,
            0x7f040339,
            0x7f04034a,
            0x7f040360,
            0x7f040363,
            0x7f04036b,
            0x7f04042e
    };
    public static final int ATTRS_0101000E_7F04042E_17_INDEX_0 = 0;
    public static final int ATTRS_0101000E_7F04042E_17_INDEX_1 = 1;
    public static final int ATTRS_0101000E_7F04042E_17_INDEX_2 = 2;
    public static final int ATTRS_0101000E_7F04042E_17_INDEX_3 = 3;
    public static final int ATTRS_0101000E_7F04042E_17_INDEX_4 = 4;
    public static final int ATTRS_0101000E_7F04042E_17_INDEX_5 = 5;
    public static final int ATTRS_0101000E_7F04042E_17_INDEX_6 = 6;
    public static final int ATTRS_0101000E_7F04042E_17_INDEX_7 = 7;
    public static final int ATTRS_0101000E_7F04042E_17_INDEX_8 = 8;
    public static final int ATTRS_0101000E_7F04042E_17_INDEX_9 = 9;
    public static final int ATTRS_0101000E_7F04042E_17_INDEX_10 = 10;
    public static final int ATTRS_0101000E_7F04042E_17_INDEX_11 = 11;
    public static final int ATTRS_0101000E_7F04042E_17_INDEX_12 = 12;
    /**
     * Follows INDEX_12 directly. Position 15 holds 0x7f04036b, and 16 is the last position,
     * holding 0x7f04042e.
     */
    public static final int ATTRS_0101000E_7F04042E_17_INDEX_15 = 15;
    public static final int ATTRS_0101000E_7F04042E_17_INDEX_16 = 16;

    /**
     * One entry, 0x7f04005b, with its own constant for position 0.
     */
    public static final int[] ATTR_7F04005B = {
            0x7f04005b
    };
    public static final int ATTR_7F04005B_INDEX_0 = 0;

    /**
     * Two entries, each with a constant below.
     */
    public static final int[] ATTRS_7F040230_7F04029C_2 = {
            0x7f040230,
            0x7f04029c
    };
    public static final int ATTRS_7F040230_7F04029C_2_INDEX_0 = 0;
    public static final int ATTRS_7F040230_7F04029C_2_INDEX_1 = 1;

    /**
     * Seven consecutive values, so each position equals the value minus 0x7f0401af. For example,
     * 0x7f0401b3 is at position 4.
     */
    public static final int[] ATTRS_7F0401AF_7F0401B5_7 = {
            0x7f0401af,
            0x7f0401b0,
            0x7f0401b1,
            0x7f0401b2,
            0x7f0401b3,
            0x7f0401b4,
            0x7f0401b5
    };

    /**
     * Ten entries: five values below 0x7f000000 at positions 0 to 4, then 0x7f0401ad, 0x7f0401b6
     * to 0x7f0401b8 and 0x7f04042c.
     */
    public static final int[] ATTRS_01010532_7F04042C_10 = {
            0x01010532,
            0x01010533,
            0x0101053f,
            0x0101056f,
            0x01010570,
            0x7f0401ad,
            0x7f0401b6,
            0x7f0401b7,
            0x7f0401b8,
            0x7f04042c
    };

    /**
     * Three entries, each with a constant below. Position 2 holds 0x7f0401b9.
     */
    public static final int[] ATTRS_01010109_7F0401B9_3 = {
            0x01010109,
            0x01010200,
            0x7f0401b9
    };
    public static final int ATTRS_01010109_7F0401B9_3_INDEX_0 = 0;
    public static final int ATTRS_01010109_7F0401B9_3_INDEX_1 = 1;
    public static final int ATTRS_01010109_7F0401B9_3_INDEX_2 = 2;

    /**
     * Twelve entries, all below 0x7f000000. 0x0101019f and 0x010101a0 are absent, so 0x010101a1 is
     * position 2.
     */
    public static final int[] ATTRS_0101019D_01010513_12 = {
            0x0101019d,
            0x0101019e,
            0x010101a1,
            0x010101a2,
            0x010101a3,
            0x010101a4,
            0x01010201,
            0x0101020b,
            0x01010510,
            0x01010511,
            0x01010512,
            0x01010513
    };

    /**
     * Two entries, the first shared with ATTRS_010101A5_7F040032_3.
     */
    public static final int[] ATTRS_010101A5_01010514_2 = {
            0x010101a5,
            0x01010514
    };

    /**
     * Nine entries with no position constants.
     */
    public static final int[] ATTRS_7F040036_7F040436_9 = {
            0x7f040036,
            0x7f040077,
            0x7f0400f7,
            0x7f04012b,
            0x7f040305,
            0x7f04034b,
            0x7f04034c,
            0x7f040350,
            0x7f040436
    };

    /**
     * Three entries, the same values that close ATTRS_7F040052_7F04030D_11.
     */
    public static final int[] ATTRS_7F040308_7F04030D_3 = {
            0x7f040308,
            0x7f04030b,
            0x7f04030d
    };

    /**
     * Eighteen entries. Positions 1 to 11 hold exactly the contents of ATTRS_01010320_01010440_11,
     * so position p there is position p + 1 here.
     */
    public static final int[] ATTRS_0101031F_7F040427_18 = {
            0x0101031f,
            0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103fa,
            0x01010440,
            0x7f04012d,
            0x7f0401bb,
            0x7f0402eb,
            0x7f0402ed,
            0x7f040425,
            0x7f040427
    };

    /**
     * Twenty entries. The first sixteen match ATTRS_0101031F_7F04043A_20, and the two arrays
     * differ only in the last four: this one holds 0x7f040438 to 0x7f04043b at positions 16 to 19.
     */
    public static final int[] ATTRS_0101031F_7F04043B_20 = {
            0x0101031f,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103fa,
            0x01010440,
            0x7f04012d,
            0x7f0401bb,
            0x7f0402eb,
            0x7f0402ed,
            0x7f040425,
            0x7f040427,
            0x7f040438,
            0x7f040439,
            0x7f04043a,
            0x7f04043b
    };

    /**
     * Twelve entries. 0x7f04031b is absent, so 0x7f04031a is position 5 and 0x7f04031c is position
     * 6.
     */
    public static final int[] ATTRS_7F04012D_7F040425_12 = {
            0x7f04012d,
            0x7f040155,
            0x7f0401bb,
            0x7f04023c,
            0x7f0402ed,
            0x7f04031a,
            0x7f04031c,
            0x7f04031d,
            0x7f04031e,
            0x7f04031f,
            0x7f040375,
            0x7f040425
    };

    /**
     * Same length and first sixteen values as ATTRS_0101031F_7F04043B_20. Here positions 16 to 19
     * hold 0x7f040437 to 0x7f04043a, so position 16 holds a different value in each.
     */
    public static final int[] ATTRS_0101031F_7F04043A_20 = {
            0x0101031f,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103fa,
            0x01010440,
            0x7f04012d,
            0x7f0401bb,
            0x7f0402eb,
            0x7f0402ed,
            0x7f040425,
            0x7f040427,
            0x7f040437,
            0x7f040438,
            0x7f040439,
            0x7f04043a
    };

    /**
     * Ten entries. 0x7f0402ee and 0x7f0402ef follow 0x7f0402ed at positions 2 and 3.
     */
    public static final int[] ATTRS_7F0401BB_7F04042B_10 = {
            0x7f0401bb,
            0x7f0402ed,
            0x7f0402ee,
            0x7f0402ef,
            0x7f0402fc,
            0x7f0402fe,
            0x7f0402ff,
            0x7f040429,
            0x7f04042a,
            0x7f04042b
    };

    /**
     * Sixty-eight entries. Within the 0x7f040260 to 0x7f040292 range it leaves out 0x7f04027f and
     * 0x7f04028a, so, from position 15, 0x7f040280 is position 46, not 47.
     */
    public static final int[] ATTRS_010100C4_7F0402DE_68 = {
            0x010100c4,
            0x010100f4,
            0x010100f5,
            0x010100f7,
            0x010100f8,
            0x010100f9,
            0x010100fa,
            0x010103b5,
            0x010103b6,
            0x7f040058,
            0x7f040059,
            0x7f04005a,
            0x7f040093,
            0x7f0400e4,
            0x7f0400e5,
            0x7f040260,
            0x7f040261,
            0x7f040262,
            0x7f040263,
            0x7f040264,
            0x7f040265,
            0x7f040266,
            0x7f040267,
            0x7f040268,
            0x7f040269,
            0x7f04026a,
            0x7f04026b,
            0x7f04026c,
            0x7f04026d,
            0x7f04026e,
            0x7f04026f,
            0x7f040270,
            0x7f040271,
            0x7f040272,
            0x7f040273,
            0x7f040274,
            0x7f040275,
            0x7f040276,
            0x7f040277,
            0x7f040278,
            0x7f040279,
            0x7f04027a,
            0x7f04027b,
            0x7f04027c,
            0x7f04027d,
            0x7f04027e,
            0x7f040280,
            0x7f040281,
            0x7f040282,
            0x7f040283,
            0x7f040284,
            0x7f040285,
            0x7f040286,
            0x7f040287,
            0x7f040288,
            0x7f040289,
            0x7f04028b,
            0x7f04028c,
            0x7f04028d,
            0x7f04028e,
            0x7f04028f,
            0x7f040290,
            0x7f040291,
            0x7f040292,
            0x7f0402d0,
            0x7f0402d4,
            0x7f0402da,
            0x7f0402de
    };

    /**
     * Nine entries, with the consecutive values 0x01010126 to 0x01010128 at positions 2 to 4.
     */
    public static final int[] ATTRS_010100AF_7F040369_9 = {
            0x010100af,
            0x010100c4,
            0x01010126,
            0x01010127,
            0x01010128,
            0x7f04014e,
            0x7f040150,
            0x7f0402d5,
            0x7f040369
    };

    /**
     * Four entries, all below 0x7f000000.
     */
    public static final int[] ATTRS_010100B3_01010181_4 = {
            0x010100b3,
            0x010100f4,
            0x010100f5,
            0x01010181
    };

    /**
     * Two entries, at positions 0 and 1.
     */
    public static final int[] ATTRS_7F040211_7F040215_2 = {
            0x7f040211,
            0x7f040215
    };

    /**
     * Two adjacent values.
     */
    public static final int[] ATTRS_010102AC_010102AD_2 = {
            0x010102ac,
            0x010102ad
    };

    /**
     * Four consecutive values. Position = value minus 0x7f04004b.
     */
    public static final int[] ATTRS_7F04004B_7F04004E_4 = {
            0x7f04004b,
            0x7f04004c,
            0x7f04004d,
            0x7f04004e
    };

    /**
     * Five consecutive values at positions 0 to 4.
     */
    public static final int[] ATTRS_7F0402B0_7F0402B4_5 = {
            0x7f0402b0,
            0x7f0402b1,
            0x7f0402b2,
            0x7f0402b3,
            0x7f0402b4
    };

    /**
     * One entry with a named position. 0x01010220 is also position 2 of
     * ATTRS_010100DA_7F040435_17.
     */
    public static final int[] ATTR_01010220 = {
            0x01010220
    };
    public static final int ATTR_01010220_INDEX_0 = 0;

    /**
     * Twenty-one entries. Constants cover positions 0 to 16, 19 and 20. Positions 17 and 18 hold
     * 0x7f040360 and 0x7f040363 and have none.
     */
    public static final int[] ATTRS_010100D4_7F040396_21 = {
            0x010100d4,
            0x010101b7,
            0x010101b8,
            0x010101b9,
            0x010101ba,
            0x010101e5,
            0x7f040052,
            0x7f040053,
            0x7f0400ff,
            0x7f040168,
            0x7f0401f2,
            0x7f040205,
            0x7f040206,
            0x7f040207,
            0x7f04020a,
            0x7f04020b,
            0x7f04034a,
            0x7f040360,
            0x7f040363,
            0x7f040395,
            0x7f040396
    };
    public static final int ATTRS_010100D4_7F040396_21_INDEX_0 = 0;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_1 = 1;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_2 = 2;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_3 = 3;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_4 = 4;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_5 = 5;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_6 = 6;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_7 = 7;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_8 = 8;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_9 = 9;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_10 = 10;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_11 = 11;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_12 = 12;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_13 = 13;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_14 = 14;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_15 = 15;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_16 = 16;
    /**
     * Follows INDEX_16. Position 19 holds 0x7f040395, and 20, the last, holds 0x7f040396.
     */
    public static final int ATTRS_010100D4_7F040396_21_INDEX_19 = 19;
    public static final int ATTRS_010100D4_7F040396_21_INDEX_20 = 20;

    /**
     * Three entries, each with a constant below.
     */
    public static final int[] ATTRS_7F040096_7F040374_3 = {
            0x7f040096,
            0x7f04035e,
            0x7f040374
    };
    public static final int ATTRS_7F040096_7F040374_3_INDEX_0 = 0;
    public static final int ATTRS_7F040096_7F040374_3_INDEX_1 = 1;
    public static final int ATTRS_7F040096_7F040374_3_INDEX_2 = 2;

    /**
     * Ten entries. Constants cover positions 1 to 4 and 6 to 9. Position 0 holds 0x0101020d and
     * position 5 holds 0x7f0402f9, and neither has a constant.
     */
    public static final int[] ATTRS_0101020D_7F04044A_10 = {
            0x0101020d,
            0x7f040137,
            0x7f040138,
            0x7f040139,
            0x7f04013a,
            0x7f0402f9,
            0x7f04033f,
            0x7f040448,
            0x7f040449,
            0x7f04044a
    };
    /**
     * The first named position for this array. Position 1 holds 0x7f040137.
     */
    public static final int ATTRS_0101020D_7F04044A_10_INDEX_1 = 1;
    public static final int ATTRS_0101020D_7F04044A_10_INDEX_2 = 2;
    public static final int ATTRS_0101020D_7F04044A_10_INDEX_3 = 3;
    public static final int ATTRS_0101020D_7F04044A_10_INDEX_4 = 4;
    /**
     * Position 6 holds 0x7f04033f and follows INDEX_4. Position 5 between them has no constant.
     */
    public static final int ATTRS_0101020D_7F04044A_10_INDEX_6 = 6;
    public static final int ATTRS_0101020D_7F04044A_10_INDEX_7 = 7;
    public static final int ATTRS_0101020D_7F04044A_10_INDEX_8 = 8;
    public static final int ATTRS_0101020D_7F04044A_10_INDEX_9 = 9;

    /**
     * Ten entries, each with a constant below, from 0x010101b7 at position 0 to 0x7f040236 at
     * position 9.
     */
    public static final int[] ATTRS_010101B7_7F040236_10 = {
            0x010101b7,
            0x010101b8,
            0x010101b9,
            0x010101ba,
            0x7f040220,
            0x7f040229,
            0x7f04022a,
            0x7f040231,
            0x7f040232,
            0x7f040236
    };
    public static final int ATTRS_010101B7_7F040236_10_INDEX_0 = 0;
    public static final int ATTRS_010101B7_7F040236_10_INDEX_1 = 1;
    public static final int ATTRS_010101B7_7F040236_10_INDEX_2 = 2;
    public static final int ATTRS_010101B7_7F040236_10_INDEX_3 = 3;
    public static final int ATTRS_010101B7_7F040236_10_INDEX_4 = 4;
    public static final int ATTRS_010101B7_7F040236_10_INDEX_5 = 5;
    public static final int ATTRS_010101B7_7F040236_10_INDEX_6 = 6;
    public static final int ATTRS_010101B7_7F040236_10_INDEX_7 = 7;
    public static final int ATTRS_010101B7_7F040236_10_INDEX_8 = 8;
    public static final int ATTRS_010101B7_7F040236_10_INDEX_9 = 9;

    /**
     * Twelve entries. Constants cover positions 0 to 6, 10 and 11. Positions 7 to 9 hold
     * 0x7f040360, 0x7f040363 and 0x7f04038f and have none.
     */
    public static final int[] ATTRS_010101E5_7F040396_12 = {
            0x010101e5,
            0x7f040089,
            0x7f040098,
            0x7f04009a,
            0x7f04009b,
            0x7f04009c,
            0x7f04034a,
            0x7f040360,
            0x7f040363,
            0x7f04038f,
            0x7f040395,
            0x7f040396
    };
    public static final int ATTRS_010101E5_7F040396_12_INDEX_0 = 0;
    public static final int ATTRS_010101E5_7F040396_12_INDEX_1 = 1;
    public static final int ATTRS_010101E5_7F040396_12_INDEX_2 = 2;
    public static final int ATTRS_010101E5_7F040396_12_INDEX_3 = 3;
    public static final int ATTRS_010101E5_7F040396_12_INDEX_4 = 4;
    public static final int ATTRS_010101E5_7F040396_12_INDEX_5 = 5;
    public static final int ATTRS_010101E5_7F040396_12_INDEX_6 = 6;
    /**
     * Follows INDEX_6. Position 10 holds 0x7f040395, and 11 holds 0x7f040396.
     */
    public static final int ATTRS_010101E5_7F040396_12_INDEX_10 = 10;
    public static final int ATTRS_010101E5_7F040396_12_INDEX_11 = 11;

    /**
     * Two entries. The same two values also form ATTRS_7F040084_7F04042F_2_DUPLICATE.
     */
    public static final int[] ATTRS_7F040084_7F04042F_2 = {
            0x7f040084,
            0x7f04042f
    };
    public static final int ATTRS_7F040084_7F04042F_2_INDEX_0 = 0;
    public static final int ATTRS_7F040084_7F04042F_2_INDEX_1 = 1;

    /**
     * Same contents and positions as ATTRS_7F040084_7F04042F_2, but a separate object with its own
     * constants. The INDEX values of the two arrays are equal, so either set reads the same value
     * from either array.
     */
    public static final int[] ATTRS_7F040084_7F04042F_2_DUPLICATE = {
            0x7f040084,
            0x7f04042f
    };
    public static final int ATTRS_7F040084_7F04042F_2_DUPLICATE_INDEX_0 = 0;
    public static final int ATTRS_7F040084_7F04042F_2_DUPLICATE_INDEX_1 = 1;

    /**
     * Two entries: 0x7f040360 at position 0 and 0x7f040363 at position 1. Several larger arrays in
     * this file hold this pair without naming its positions.
     */
    public static final int[] ATTRS_7F040360_7F040363_2 = {
            0x7f040360,
            0x7f040363
    };
    public static final int ATTRS_7F040360_7F040363_2_INDEX_0 = 0;
    public static final int ATTRS_7F040360_7F040363_2_INDEX_1 = 1;

    /**
     * Differs from ATTRS_01010034_7F04029B_3 only at position 0. Positions 1 and 2 hold 0x0101057f
     * and 0x7f04029b in both.
     */
    public static final int[] ATTRS_010104B6_7F04029B_3 = {
            0x010104b6,
            0x0101057f,
            0x7f04029b
    };
    public static final int ATTRS_010104B6_7F04029B_3_INDEX_0 = 0;
    public static final int ATTRS_010104B6_7F04029B_3_INDEX_1 = 1;
    public static final int ATTRS_010104B6_7F04029B_3_INDEX_2 = 2;

    /**
     * Three entries, each with a constant below. 0x01010034 at position 0 is the one value not
     * shared with ATTRS_010104B6_7F04029B_3.
     */
    public static final int[] ATTRS_01010034_7F04029B_3 = {
            0x01010034,
            0x0101057f,
            0x7f04029b
    };
    public static final int ATTRS_01010034_7F04029B_3_INDEX_0 = 0;
    public static final int ATTRS_01010034_7F04029B_3_INDEX_1 = 1;
    public static final int ATTRS_01010034_7F04029B_3_INDEX_2 = 2;

    /**
     * Two entries with no position constants.
     */
    public static final int[] ATTRS_7F0400B9_7F040247_2 = {
            0x7f0400b9,
            0x7f040247
    };

    /**
     * One entry, 0x7f0402f4, with a constant for position 0.
     */
    public static final int[] ATTR_7F0402F4 = {
            0x7f0402f4
    };
    public static final int ATTR_7F0402F4_INDEX_0 = 0;

    /**
     * Six entries. Five of them also appear in ATTRS_01010002_7F040415_23, at other positions.
     */
    public static final int[] ATTRS_0101000E_010101E0_6 = {
            0x0101000e,
            0x010100d0,
            0x01010194,
            0x010101de,
            0x010101df,
            0x010101e0
    };

    /**
     * Twenty-three entries. 0x0101000e is position 1 here because 0x01010002 sorts ahead of it.
     */
    public static final int[] ATTRS_01010002_7F040415_23 = {
            0x01010002,
            0x0101000e,
            0x010100d0,
            0x01010106,
            0x01010194,
            0x010101de,
            0x010101df,
            0x010101e1,
            0x010101e2,
            0x010101e3,
            0x010101e4,
            0x010101e5,
            0x0101026f,
            0x7f04000d,
            0x7f040021,
            0x7f040023,
            0x7f040033,
            0x7f0400e8,
            0x7f04020a,
            0x7f04020b,
            0x7f0402fb,
            0x7f040367,
            0x7f040415
    };

    /**
     * Nine entries. The consecutive values 0x0101012c to 0x01010131 fill positions 1 to 6.
     */
    public static final int[] ATTRS_010100AE_7F040399_9 = {
            0x010100ae,
            0x0101012c,
            0x0101012d,
            0x0101012e,
            0x0101012f,
            0x01010130,
            0x01010131,
            0x7f040338,
            0x7f040399
    };

    /**
     * Six consecutive values. Position = value minus 0x7f0402df.
     */
    public static final int[] ATTRS_7F0402DF_7F0402E4_6 = {
            0x7f0402df,
            0x7f0402e0,
            0x7f0402e1,
            0x7f0402e2,
            0x7f0402e3,
            0x7f0402e4
    };

    /**
     * Six entries, all of which also occur in the 110-entry array.
     */
    public static final int[] ATTRS_7F040037_7F040425_6 = {
            0x7f040037,
            0x7f040155,
            0x7f0402ea,
            0x7f0402ec,
            0x7f04031a,
            0x7f040425
    };

    /**
     * Two entries, at positions 0 and 1.
     */
    public static final int[] ATTRS_7F0402FD_7F040300_2 = {
            0x7f0402fd,
            0x7f040300
    };

    /**
     * Six entries with no position constants.
     */
    public static final int[] ATTRS_7F04003A_7F04036C_6 = {
            0x7f04003a,
            0x7f04012c,
            0x7f040258,
            0x7f0402e8,
            0x7f0402eb,
            0x7f04036c
    };

    /**
     * Two entries. 0x7f040259 also appears in ATTRS_010100D0_7F040426_11.
     */
    public static final int[] ATTRS_7F04013B_7F040259_2 = {
            0x7f04013b,
            0x7f040259
    };

    /**
     * Three consecutive values at positions 0 to 2.
     */
    public static final int[] ATTRS_7F0403CF_7F0403D1_3 = {
            0x7f0403cf,
            0x7f0403d0,
            0x7f0403d1
    };

    /**
     * Twenty-three entries. 0x7f040360 and 0x7f040363 close it at positions 21 and 22.
     */
    public static final int[] ATTRS_010100D4_7F040363_23 = {
            0x010100d4,
            0x010100dd,
            0x0101011f,
            0x7f040168,
            0x7f0401e0,
            0x7f04021f,
            0x7f040221,
            0x7f040223,
            0x7f040224,
            0x7f040225,
            0x7f040226,
            0x7f040229,
            0x7f04022a,
            0x7f04022b,
            0x7f04022c,
            0x7f04022d,
            0x7f04022e,
            0x7f04022f,
            0x7f040233,
            0x7f040236,
            0x7f0402d6,
            0x7f040360,
            0x7f040363
    };

    /**
     * Two entries with no position constants.
     */
    public static final int[] ATTRS_7F0400B6_7F0403CE_2 = {
            0x7f0400b6,
            0x7f0403ce
    };

    /**
     * Twelve entries. 0x7f040418 and 0x7f040419 are absent, so 0x7f04041a is position 11.
     */
    public static final int[] ATTRS_7F040152_7F04041A_12 = {
            0x7f040152,
            0x7f040153,
            0x7f040154,
            0x7f04029a,
            0x7f0402cc,
            0x7f0402d3,
            0x7f0402f0,
            0x7f0402f8,
            0x7f040301,
            0x7f040416,
            0x7f040417,
            0x7f04041a
    };

    /**
     * Three entries. 0x01010176 also appears at position 1 of ATTRS_010100B2_7F040329_5.
     */
    public static final int[] ATTRS_01010176_7F040304_3 = {
            0x01010176,
            0x010102c9,
            0x7f040304
    };

    /**
     * One entry, 0x7f04038c.
     */
    public static final int[] ATTR_7F04038C = {
            0x7f04038c
    };

    /**
     * Five entries, all found in ATTRS_010100C4_7F040434_110, at positions 2, 13, 84, 103 and 109
     * there. Each position comes from counting that array's longer list.
     */
    public static final int[] ATTRS_010100DC_7F040434_5 = {
            0x010100dc,
            0x0101031f,
            0x7f04027f,
            0x7f0402eb,
            0x7f040434
    };

    /**
     * One entry, 0x7f0402c7, with a constant for position 0. The same value is position 1 of
     * ATTRS_7F0400B8_7F04035F_3.
     */
    public static final int[] ATTR_7F0402C7 = {
            0x7f0402c7
    };
    public static final int ATTR_7F0402C7_INDEX_0 = 0;

    /**
     * Two entries, at positions 0 and 1.
     */
    public static final int[] ATTRS_7F0402DC_7F040431_2 = {
            0x7f0402dc,
            0x7f040431
    };

    /**
     * Two entries with no position constants.
     */
    public static final int[] ATTRS_7F040307_7F040310_2 = {
            0x7f040307,
            0x7f040310
    };

    /**
     * Twelve entries. The consecutive values 0x7f040193 to 0x7f040197 fill positions 3 to 7.
     */
    public static final int[] ATTRS_010100C4_7F040385_12 = {
            0x010100c4,
            0x010100eb,
            0x010100f1,
            0x7f040193,
            0x7f040194,
            0x7f040195,
            0x7f040196,
            0x7f040197,
            0x7f04025a,
            0x7f040349,
            0x7f04037e,
            0x7f040385
    };

    /**
     * One entry, 0x7f04021a.
     */
    public static final int[] ATTR_7F04021A = {
            0x7f04021a
    };

    /**
     * One entry, 0x7f040062, with a constant for position 0.
     */
    public static final int[] ATTR_7F040062 = {
            0x7f040062
    };
    public static final int ATTR_7F040062_INDEX_0 = 0;

    /**
     * Seventeen entries with no position constants.
     */
    public static final int[] ATTRS_010100DA_7F040435_17 = {
            0x010100da,
            0x0101011f,
            0x01010220,
            0x01010264,
            0x7f0400bb,
            0x7f0400e0,
            0x7f04013c,
            0x7f0401dd,
            0x7f04020c,
            0x7f040257,
            0x7f04033c,
            0x7f04033d,
            0x7f040355,
            0x7f040356,
            0x7f04039a,
            0x7f0403a3,
            0x7f040435
    };

    /**
     * Ten entries, each with a constant below. 0x7f0400ff is absent, so position 5 holds
     * 0x7f040100.
     */
    public static final int[] ATTRS_7F0400FA_7F040104_10 = {
            0x7f0400fa,
            0x7f0400fb,
            0x7f0400fc,
            0x7f0400fd,
            0x7f0400fe,
            0x7f040100,
            0x7f040101,
            0x7f040102,
            0x7f040103,
            0x7f040104
    };
    public static final int ATTRS_7F0400FA_7F040104_10_INDEX_0 = 0;
    public static final int ATTRS_7F0400FA_7F040104_10_INDEX_1 = 1;
    public static final int ATTRS_7F0400FA_7F040104_10_INDEX_2 = 2;
    public static final int ATTRS_7F0400FA_7F040104_10_INDEX_3 = 3;
    public static final int ATTRS_7F0400FA_7F040104_10_INDEX_4 = 4;
    public static final int ATTRS_7F0400FA_7F040104_10_INDEX_5 = 5;
    public static final int ATTRS_7F0400FA_7F040104_10_INDEX_6 = 6;
    public static final int ATTRS_7F0400FA_7F040104_10_INDEX_7 = 7;
    /**
     * Position 8 holds 0x7f040103, one place lower than a gap-free run from 0x7f0400fa would give.
     */
    public static final int ATTRS_7F0400FA_7F040104_10_INDEX_8 = 8;
    public static final int ATTRS_7F0400FA_7F040104_10_INDEX_9 = 9;

    /**
     * Eleven entries. Positions 0 to 6 are the consecutive values 0x7f0400ef to 0x7f0400f5.
     */
    public static final int[] ATTRS_7F0400EF_7F040396_11 = {
            0x7f0400ef,
            0x7f0400f0,
            0x7f0400f1,
            0x7f0400f2,
            0x7f0400f3,
            0x7f0400f4,
            0x7f0400f5,
            0x7f040360,
            0x7f040363,
            0x7f040395,
            0x7f040396
    };

    /**
     * Twenty-two entries with no position constants.
     */
    public static final int[] ATTRS_0101000E_7F040420_22 = {
            0x0101000e,
            0x01010024,
            0x01010146,
            0x010102de,
            0x010102df,
            0x7f0401de,
            0x7f0401df,
            0x7f04024d,
            0x7f04024e,
            0x7f0403f3,
            0x7f0403f4,
            0x7f0403f5,
            0x7f0403f6,
            0x7f0403f7,
            0x7f0403fb,
            0x7f0403fc,
            0x7f0403fd,
            0x7f040401,
            0x7f04041c,
            0x7f04041d,
            0x7f04041e,
            0x7f040420
    };

    /**
     * Three consecutive values at positions 0 to 2.
     */
    public static final int[] ATTRS_7F04037B_7F04037D_3 = {
            0x7f04037b,
            0x7f04037c,
            0x7f04037d
    };

    /**
     * Eight entries, each with a constant below.
     */
    public static final int[] ATTRS_0101011F_7F0402CD_8 = {
            0x0101011f,
            0x7f040022,
            0x7f040038,
            0x7f04004f,
            0x7f040052,
            0x7f040053,
            0x7f040168,
            0x7f0402cd
    };
    /**
     * Position 0 holds 0x0101011f, the one value in this array below 0x7f000000.
     */
    public static final int ATTRS_0101011F_7F0402CD_8_INDEX_0 = 0;
    public static final int ATTRS_0101011F_7F0402CD_8_INDEX_1 = 1;
    public static final int ATTRS_0101011F_7F0402CD_8_INDEX_2 = 2;
    public static final int ATTRS_0101011F_7F0402CD_8_INDEX_3 = 3;
    public static final int ATTRS_0101011F_7F0402CD_8_INDEX_4 = 4;
    public static final int ATTRS_0101011F_7F0402CD_8_INDEX_5 = 5;
    public static final int ATTRS_0101011F_7F0402CD_8_INDEX_6 = 6;
    public static final int ATTRS_0101011F_7F0402CD_8_INDEX_7 = 7;

    /**
     * Five entries with no position constants.
     */
    public static final int[] ATTRS_010100B2_7F040329_5 = {
            0x010100b2,
            0x01010176,
            0x0101017b,
            0x01010262,
            0x7f040329
    };

    /**
     * Two entries. 0x7f0400e6 is also position 0 of ATTRS_7F0400E6_7F040347_5.
     */
    public static final int[] ATTRS_010100D0_7F0400E6_2 = {
            0x010100d0,
            0x7f0400e6
    };

    /**
     * Same six values as ATTRS_0101011C_0101030D_6 in the same order, as a separate object.
     */
    public static final int[] ATTRS_0101011C_0101030D_6_DUPLICATE = {
            0x0101011c,
            0x01010194,
            0x01010195,
            0x01010196,
            0x0101030c,
            0x0101030d
    };

    /**
     * One entry, 0x01010199.
     */
    public static final int[] ATTR_01010199 = {
            0x01010199
    };

    /**
     * One entry, 0x7f04013d.
     */
    public static final int[] ATTR_7F04013D = {
            0x7f04013d
    };

    /**
     * Fourteen entries. The first three, below 0x7f000000, occupy positions 0 to 2.
     */
    public static final int[] ATTRS_01010124_7F040423_14 = {
            0x01010124,
            0x01010125,
            0x01010142,
            0x7f04036e,
            0x7f040383,
            0x7f0403ab,
            0x7f0403ac,
            0x7f0403b0,
            0x7f0403f8,
            0x7f0403f9,
            0x7f0403fa,
            0x7f04041b,
            0x7f040422,
            0x7f040423
    };

    /**
     * One entry, 0x7f04042f, the same value that closes ATTRS_7F040084_7F04042F_2.
     */
    public static final int[] ATTR_7F04042F = {
            0x7f04042f
    };

    /**
     * Three entries, all below 0x7f000000.
     */
    public static final int[] ATTRS_01010002_0101014F_3 = {
            0x01010002,
            0x010100f2,
            0x0101014f
    };

    /**
     * Twenty-six entries, each with a constant below. Positions 0 to 22 run from 0x7f0403b3 to
     * 0x7f0403c9. 0x7f0403ca is absent, so position 23 holds 0x7f0403cb.
     */
    public static final int[] ATTRS_7F0403B3_7F0403CD_26 = {
            0x7f0403b3,
            0x7f0403b4,
            0x7f0403b5,
            0x7f0403b6,
            0x7f0403b7,
            0x7f0403b8,
            0x7f0403b9,
            0x7f0403ba,
            0x7f0403bb,
            0x7f0403bc,
            0x7f0403bd,
            0x7f0403be,
            0x7f0403bf,
            0x7f0403c0,
            0x7f0403c1,
            0x7f0403c2,
            0x7f0403c3,
            0x7f0403c4,
            0x7f0403c5,
            0x7f0403c6,
            0x7f0403c7,
            0x7f0403c8,
            0x7f0403c9,
            0x7f0403cb,
            0x7f0403cc,
            0x7f0403cd
    };
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_0 = 0;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_1 = 1;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_2 = 2;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_3 = 3;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_4 = 4;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_5 = 5;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_6 = 6;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_7 = 7;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_8 = 8;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_9 = 9;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_10 = 10;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_11 = 11;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_12 = 12;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_13 = 13;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_14 = 14;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_15 = 15;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_16 = 16;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_17 = 17;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_18 = 18;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_19 = 19;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_20 = 20;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_21 = 21;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_22 = 22;
    /**
     * Position 23 reads 0x7f0403cb, not 0x7f0403ca, because the missing value breaks the run.
     */
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_23 = 23;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_24 = 24;
    public static final int ATTRS_7F0403B3_7F0403CD_26_INDEX_25 = 25;

    /**
     * Sixteen entries. Constants cover positions 0 to 10, 12 and 14. Positions 11 (0x01010585), 13
     * (0x7f0401b7) and 15 (0x7f0403ee) have none.
     */
    public static final int[] ATTRS_01010095_7F0403EE_16 = {
            0x01010095,
            0x01010096,
            0x01010097,
            0x01010098,
            0x0101009a,
            0x0101009b,
            0x01010161,
            0x01010162,
            0x01010163,
            0x01010164,
            0x010103ac,
            0x01010585,
            0x7f0401ae,
            0x7f0401b7,
            0x7f0403d2,
            0x7f0403ee
    };
    public static final int ATTRS_01010095_7F0403EE_16_INDEX_0 = 0;
    public static final int ATTRS_01010095_7F0403EE_16_INDEX_1 = 1;
    public static final int ATTRS_01010095_7F0403EE_16_INDEX_2 = 2;
    public static final int ATTRS_01010095_7F0403EE_16_INDEX_3 = 3;
    public static final int ATTRS_01010095_7F0403EE_16_INDEX_4 = 4;
    public static final int ATTRS_01010095_7F0403EE_16_INDEX_5 = 5;
    public static final int ATTRS_01010095_7F0403EE_16_INDEX_6 = 6;
    public static final int ATTRS_01010095_7F0403EE_16_INDEX_7 = 7;
    public static final int ATTRS_01010095_7F0403EE_16_INDEX_8 = 8;
    public static final int ATTRS_01010095_7F0403EE_16_INDEX_9 = 9;
    public static final int ATTRS_01010095_7F0403EE_16_INDEX_10 = 10;
    /**
     * Position 12 holds 0x7f0401ae, and position 14, the next named one, holds 0x7f0403d2.
     */
    public static final int ATTRS_01010095_7F0403EE_16_INDEX_12 = 12;
    public static final int ATTRS_01010095_7F0403EE_16_INDEX_14 = 14;

    /**
     * One entry, 0x7f0403ec, with a constant for position 0.
     */
    public static final int[] ATTR_7F0403EC = {
            0x7f0403ec
    };
    public static final int ATTR_7F0403EC_INDEX_0 = 0;

    /**
     * Sixty-three entries. Constants cover positions 0 to 52 and 55 to 62. Positions 53 and 54
     * hold 0x7f040360 and 0x7f040363 and have none.
     */
    public static final int[] ATTRS_0101000E_7F0403A2_63 = {
            0x0101000e,
            0x0101009a,
            0x01010150,
            0x7f04006c,
            0x7f04006d,
            0x7f04006e,
            0x7f04006f,
            0x7f040070,
            0x7f040071,
            0x7f040072,
            0x7f040073,
            0x7f040074,
            0x7f040075,
            0x7f040076,
            0x7f040105,
            0x7f040106,
            0x7f040107,
            0x7f040108,
            0x7f040109,
            0x7f04010a,
            0x7f04016e,
            0x7f04016f,
            0x7f040170,
            0x7f040171,
            0x7f040172,
            0x7f040173,
            0x7f040179,
            0x7f04017a,
            0x7f04017b,
            0x7f04017c,
            0x7f04017d,
            0x7f04017e,
            0x7f04017f,
            0x7f040182,
            0x7f0401e2,
            0x7f0401e3,
            0x7f0401e4,
            0x7f0401e5,
            0x7f0401ea,
            0x7f0401eb,
            0x7f0401ec,
            0x7f0401ed,
            0x7f040315,
            0x7f040316,
            0x7f040317,
            0x7f040318,
            0x7f040319,
            0x7f040323,
            0x7f040324,
            0x7f040325,
            0x7f040335,
            0x7f040336,
            0x7f040337,
            0x7f040360,
            0x7f040363,
            0x7f040387,
            0x7f040388,
            0x7f040389,
            0x7f04038a,
            0x7f04038b,
            0x7f0403a0,
            0x7f0403a1,
            0x7f0403a2
    };
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_0 = 0;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_1 = 1;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_2 = 2;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_3 = 3;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_4 = 4;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_5 = 5;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_6 = 6;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_7 = 7;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_8 = 8;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_9 = 9;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_10 = 10;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_11 = 11;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_12 = 12;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_13 = 13;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_14 = 14;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_15 = 15;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_16 = 16;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_17 = 17;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_18 = 18;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_19 = 19;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_20 = 20;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_21 = 21;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_22 = 22;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_23 = 23;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_24 = 24;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_25 = 25;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_26 = 26;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_27 = 27;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_28 = 28;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_29 = 29;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_30 = 30;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_31 = 31;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_32 = 32;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_33 = 33;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_34 = 34;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_35 = 35;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_36 = 36;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_37 = 37;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_38 = 38;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_39 = 39;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_40 = 40;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_41 = 41;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_42 = 42;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_43 = 43;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_44 = 44;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_45 = 45;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_46 = 46;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_47 = 47;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_48 = 48;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_49 = 49;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_50 = 50;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_51 = 51;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_52 = 52;
    /**
     * Follows INDEX_52. Position 55 holds 0x7f040387, the first of five consecutive values ending
     * at 0x7f04038b at position 59.
     */
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_55 = 55;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_56 = 56;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_57 = 57;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_58 = 58;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_59 = 59;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_60 = 60;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_61 = 61;
    public static final int ATTRS_0101000E_7F0403A2_63_INDEX_62 = 62;

    /**
     * Three entries, each with a constant below.
     */
    public static final int[] ATTRS_01010034_7F040175_3 = {
            0x01010034,
            0x7f040174,
            0x7f040175
    };
    public static final int ATTRS_01010034_7F040175_3_INDEX_0 = 0;
    public static final int ATTRS_01010034_7F040175_3_INDEX_1 = 1;
    public static final int ATTRS_01010034_7F040175_3_INDEX_2 = 2;

    /**
     * Thirty entries with no position constants. The consecutive values 0x7f040406 to 0x7f04040d
     * close it at positions 22 to 29.
     */
    public static final int[] ATTRS_010100AF_7F04040D_30 = {
            0x010100af,
            0x01010140,
            0x7f04007e,
            0x7f0400c3,
            0x7f0400c4,
            0x7f0400e9,
            0x7f0400ea,
            0x7f0400eb,
            0x7f0400ec,
            0x7f0400ed,
            0x7f0400ee,
            0x7f0402ad,
            0x7f0402ae,
            0x7f0402ce,
            0x7f0402d6,
            0x7f0402f2,
            0x7f0402f3,
            0x7f040329,
            0x7f04039c,
            0x7f04039d,
            0x7f04039e,
            0x7f040404,
            0x7f040406,
            0x7f040407,
            0x7f040408,
            0x7f040409,
            0x7f04040a,
            0x7f04040b,
            0x7f04040c,
            0x7f04040d
    };

    /**
     * Seven entries. 0x7f040052, the one 0x7f04 value, is last at position 6.
     */
    public static final int[] ATTRS_01010034_7F040052_7 = {
            0x01010034,
            0x010100d5,
            0x010100f6,
            0x0101013f,
            0x01010140,
            0x0101014f,
            0x7f040052
    };

    /**
     * Eleven entries that match positions 1 to 11 of ATTRS_0101031F_7F040427_18. For example,
     * 0x01010440 is position 10 here and 11 there.
     */
    public static final int[] ATTRS_01010320_01010440_11 = {
            0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103fa,
            0x01010440
    };

    /**
     * Eleven entries with no position constants.
     */
    public static final int[] ATTRS_010100D0_7F040426_11 = {
            0x010100d0,
            0x7f040047,
            0x7f0400e2,
            0x7f0400e3,
            0x7f040163,
            0x7f040259,
            0x7f0402e9,
            0x7f04031a,
            0x7f040386,
            0x7f040424,
            0x7f040426
    };

    /**
     * Five entries. 0x7f040344 to 0x7f040347 are consecutive at positions 1 to 4.
     */
    public static final int[] ATTRS_7F0400E6_7F040347_5 = {
            0x7f0400e6,
            0x7f040344,
            0x7f040345,
            0x7f040346,
            0x7f040347
    };

    /**
     * Five entries with no position constants.
     */
    public static final int[] ATTRS_01010000_7F0403F0_5 = {
            0x01010000,
            0x010100da,
            0x7f040309,
            0x7f04030e,
            0x7f0403f0
    };

    /**
     * Three entries. 0x7f040052 and 0x7f040053 follow 0x010100d4.
     */
    public static final int[] ATTRS_010100D4_7F040053_3 = {
            0x010100d4,
            0x7f040052,
            0x7f040053
    };

    /**
     * One entry, 0x010100c4, the first value of several large arrays in this file.
     */
    public static final int[] ATTR_010100C4 = {
            0x010100c4
    };

    /**
     * Three entries, all below 0x7f000000. 0x010100d0 is position 0 here.
     */
    public static final int[] ATTRS_010100D0_010100F3_3 = {
            0x010100d0,
            0x010100f2,
            0x010100f3
    };
}
