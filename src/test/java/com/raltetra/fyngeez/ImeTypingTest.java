/*
 * Typing tests that drive the service through ImeHarness. They press keys by code and check the
 * field's text, the composing state in TextEntryState, the shift state and the vibrator. Codes -1,
 * -5 and -6 act as shift, backspace and the language key. Preferences that are ints are written
 * directly, because the harness stores only booleans and strings. KeyboardLayout's static
 * charOffset is restored in a finally block.
 */
package com.raltetra.fyngeez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.os.Vibrator;
import android.text.InputType;
import android.view.MotionEvent;

import com.raltetra.fyngeez.ui.FGKeyboardView;
import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.ui.KeyboardHarness;
import com.raltetra.fyngeez.ui.KeyboardLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Typing on the keyboard service: letters, Ge'ez syllables, separators, backspace, shift. */
@RunWith(RobolectricTestRunner.class)
public class ImeTypingTest {
    static final int TEXT = InputType.TYPE_CLASS_TEXT;

    /**
     * Prepends the English-first pair to the caller's preferences. For example,
     * english("doublespace_enabled", true) passes six items: selected_languages, input_language,
     * then the extra pair.
     */
    static ImeHarness english(Object... prefs) {
        Object[] all = new Object[prefs.length + 4];
        System.arraycopy(new Object[]{"selected_languages", "en,am", "input_language", "en"}, 0, all, 0, 4);
        System.arraycopy(prefs, 0, all, 4, prefs.length);
        return new ImeHarness(TEXT, all);
    }

    @Test
    public void latinLettersComposeAndSpaceCommitsThem() {
        ImeHarness h = english();
        assertEquals("qwerty", h.keyboard().getName());
        h.type("hi");
        assertEquals("hi", h.text());
        // TextEntryState is read statically, so it shows the service's latest word state.
        assertTrue(TextEntryState.isPredicting());
        h.type(" ");
        assertEquals("hi ", h.text());
        assertFalse(TextEntryState.isPredicting());
    }

    @Test
    public void geezFamilyKeysReplaceTheBaseSyllable() {
        ImeHarness h = new ImeHarness(TEXT, "selected_languages", "am,en", "input_language", "am",
                "doublespace_enabled", true);
        assertEquals("geez", h.keyboard().getName());
        h.press(0x1208); // ለ, then ሉ from the family row
        assertEquals("ለ", h.text());
        h.press(0x1209);
        h.press(0x1218).press(0x121D); // መ, then ም
        assertEquals("ሉም", h.text());
        // Two spaces after Ge'ez text end the sentence with the Ethiopic full stop, not a Latin
        // period.
        h.type("  ");
        assertEquals("ሉም። ", h.text());
    }

    @Test
    public void doubleSpaceEndsTheSentence() {
        ImeHarness h = english("doublespace_enabled", true);
        h.type("hi  ");
        assertEquals("hi. ", h.text());
    }

    @Test
    public void deletedSpaceTypedAgainIsNotADoubleSpace() {
        ImeHarness h = english("doublespace_enabled", true);
        // Backspace right after the space removes it, so the next space counts as a first space
        // and no full stop is added.
        h.type("hi ").press(-5);
        assertEquals("hi", h.text());
        h.type(" ");
        assertEquals("hi ", h.text());
    }

    @Test
    public void separatorAutoCorrectsAndBackspaceUndoesIt() {
        ImeHarness h = english("recorrection_enabled", true);
        h.type("helo"); // o is next to p
        // Waits until the typed word leads the strip and help is offered, so the space has a
        // correction to apply.
        h.await("a correction for helo", () -> h.strip().indexOf("helo") == 0 && h.strip().contains("help"));
        h.type(" ");
        assertEquals("help ", h.text());
        // Backspace right after an auto-correction brings back the typed word and resumes
        // composing it.
        h.press(-5);
        assertEquals("helo", h.text());
        assertTrue(TextEntryState.isPredicting());
        h.await("the lookup for helo after the undo", () -> h.strip().contains("helo"));
        // After the undo, a separator commits the word as typed, with no second correction.
        h.type(".");
        assertEquals("helo.", h.text());
    }

    @Test
    public void doubleShiftLocksCapsAndShiftCapitalizesOneLetter() {
        ImeHarness h = english();
        // Two shift presses in a row lock caps, so both letters are capitals and shift stays on.
        h.press(-1).press(-1).type("ab");
        assertEquals("AB", h.text());
        assertTrue(h.keyboardView().isShifted());
        // From the lock, one shift press turns capitals off, so c is lower case. The next press
        // shifts only d. The await lets the shift release finish before e is typed.
        h.press(-1).type("c");
        h.press(-1).type("d");
        h.await("shift released", () -> !h.keyboardView().isShifted());
        h.type("e");
        assertEquals("ABcDe", h.text());
    }

    @Test
    public void shiftStateLocksAndResets() {
        ShiftState shift = new ShiftState();
        shift.lock();
        assertTrue(shift.isLocked());
        shift.reset();
        assertFalse(shift.isLocked());
    }

    @Test
    public void geezLayoutChosenInTheKeyboardMenuIsShownAtOnce() {
        // Stored as an int directly, since the harness writes only booleans and strings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("geez_layout_dont_show_warning", 3).commit(); // no confirmation dialog
        ImeHarness h = new ImeHarness(TEXT, "selected_languages", "am,en", "input_language", "am");
        // Opens the layout menu on the keyboard the way the strip's button does. The next key
        // press then picks from that menu.
        h.keyboard().showMenu(null, null); // what the strip's layout button does
        try {
            h.press(1); // SIMPLE with the sixth forms on the keys
            h.press(0x1205);
            assertEquals("ህ", h.text());
        } finally { // the offset is static: later tests start from none
            // The reset runs even when an assertion fails.
            ReflectionHelpers.setStaticField(KeyboardLayout.class, "charOffset", 0);
        }
    }

    @Test
    public void geezQwertyUsingEnglishShowsTheLatinLetters() {
        ImeHarness h = new ImeHarness(TEXT, "selected_languages", "am,en", "input_language", "am", "geez_layout", "4");
        Key le = ImeHarness.key(h.keyboardView(), 0x1208);
        assertEquals("l|ለ|", KeyboardHarness.paint(h.keyboardView()).textOn(le));
    }

    @Test
    public void lettersVibrateWhenVibrateOnKeyIsOn() {
        // An int preference, so it is written directly, before the service is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("vibration_intensity", 30).commit();
        ImeHarness h = english("vibrate_on_key", true);
        h.type("a");
        // The shadow vibrator records the length of the last vibration. It must equal the stored
        // intensity.
        assertEquals(30, shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void aLongPressPickTypesOnlyThePickedForm() {
        ImeHarness h = new ImeHarness(TEXT, "selected_languages", "am,en", "input_language", "am");
        FGKeyboardView view = h.keyboardView();
        Key ke = ImeHarness.key(view, 0x12A8); // ከ
        ImeHarness.touch(view, MotionEvent.ACTION_DOWN, ke);
        // One second of looper time with the finger down is long enough for the long-press popup
        // to open.
        ImeHarness.idle(1000);
        assertTrue(view.isMiniKeyboardShown());
        // the popup lies over ከ's row: the finger slides onto its leftmost form, over the second
        // key left of ከ, and lifts there
        float x = ke.x - ke.width * 1.5f, y = ke.y + ke.height / 2;
        ImeHarness.touch(view, MotionEvent.ACTION_MOVE, x, y);
        ImeHarness.touch(view, MotionEvent.ACTION_UP, x, y);
        ImeHarness.settle();
        assertFalse(view.isMiniKeyboardShown());
        // Exactly one character means only the picked form was typed, not the base form as well.
        assertEquals(1, h.text().length());
        assertTrue(h.text(), ke.popupText.contains(h.text()));
        // Once the popup is closed, the next key types normally and is appended after the picked
        // form.
        h.press(0x1208);
        assertEquals(2, h.text().length());
        assertTrue(h.text(), h.text().endsWith("ለ"));
    }
}
