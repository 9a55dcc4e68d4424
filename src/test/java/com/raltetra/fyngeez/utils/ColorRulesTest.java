/*
 * Robolectric tests that pin the app's ColorUtils and ColorContrast rules with literal colours,
 * checking either exact results or contrast ratios. They also pin ColorUtils.getKeyCodes, which
 * orders the codes sent for a key press.
 */
package com.raltetra.fyngeez.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.raltetra.fyngeez.ui.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The colour rules skins are built with, and the key codes a Ge'ez key press sends. */
@RunWith(RobolectricTestRunner.class)
public class ColorRulesTest {

    private static double contrast(int a, int b) {
        // Fully qualified because the project's ColorUtils in this package takes the short name.
        return androidx.core.graphics.ColorUtils.calculateContrast(a, b);
    }

    @Test
    public void textColoursStayReadable() {
        assertEquals(Color.BLACK, ColorUtils.getReadableTextColor(Color.WHITE));
        assertEquals(Color.WHITE, ColorUtils.getReadableTextColor(0xFF273238));
        assertEquals(Color.BLACK, ColorUtils.getReadableTextColor(0x20FFFFFF)); // judged opaque

        assertEquals(0xFFFFEE00, ColorUtils.getContrastingColor(0xFFFFEE00, 0xFF212223)); // readable: kept
        assertEquals(Color.BLACK, ColorUtils.getContrastingColor(0xFFFFEE00, Color.WHITE));

        // A pair that already contrasts comes back as the first colour unchanged; a near-equal
        // grey pair must be moved to a ratio of at least 4.5.
        assertEquals(0xFF2E75A2, ColorUtils.blend(0xFF2E75A2, Color.WHITE));
        int blended = ColorUtils.blend(0xFF777777, 0xFF808080);
        assertTrue(contrast(blended, 0xFF808080) >= 4.5);

        assertTrue(ColorContrast.isContrastSufficient(Color.BLACK, 0x80FFFFFF));
        assertTrue(!ColorContrast.isContrastSufficient(0xFF777777, 0xFF808080));
    }

    @Test
    public void alphaAndShades() {
        // withAlpha replaces only the top byte, and an alpha above 255, such as 300, ends as 0xFF.
        assertEquals(0x80345678, ColorUtils.withAlpha(0x12345678, 0x80));
        assertEquals(0xFF345678, ColorUtils.withAlpha(0x12345678, 300));
        assertEquals(0x80FFFFFF, ColorUtils.lighten(0x80000000, 100)); // alpha kept
        int light = ColorUtils.shiftLightness(0xFFF0F0F0, 0.3f); // past white: goes darker
        assertTrue(ColorContrast.getLuminance(light) < ColorContrast.getLuminance(0xFFF0F0F0));
        assertTrue(ColorContrast.getLuminance(ColorUtils.adjustColor(Color.BLACK, 20)) > 0);
    }

    @Test
    public void geezKeySendsItsWholeFamilyFirst() {
        Key la = new Key(0x1208); // ለ
        // The expected result is eight consecutive codes starting at the pressed one, then the
        // other candidate 0x1218; the -1 in the candidates is not sent.
        int[] codes = ColorUtils.getKeyCodes(la, 0x1208, new int[]{0x1208, 0x1218, -1}, null);
        assertArrayEquals(new int[]{0x1208, 0x1209, 0x120A, 0x120B, 0x120C, 0x120D, 0x120E, 0x120F, 0x1218}, codes);
        // other keys: the pressed key first, then its neighbours
        assertArrayEquals(new int[]{'a'}, ColorUtils.getKeyCodes(new Key('a'), -1, null, null));
        // With no pressed key, the key given last is moved ahead of the other candidates.
        assertArrayEquals(new int[]{'a', 's'}, ColorUtils.getKeyCodes(null, -1, new int[]{'s', 'a'}, new Key('a')));
    }
}
