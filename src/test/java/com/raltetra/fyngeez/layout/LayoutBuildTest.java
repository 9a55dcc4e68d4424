/*
 * Builds each keyboard layout family with the harness metrics, shows it on KeyboardHarness's
 * FGKeyboardView and drives it with simulated taps. Each test checks the rows, the key geometry,
 * the labels and the text that the harness's key listener collects in kb.typed. Taps go by label
 * or by key code through the harness, so every assertion follows what the view reports for a touch
 * at a key's centre. labels and assertLaidOut are shared checks: the first joins a row's labels,
 * the second makes sure each key has a size and sits on the view. The last test uses KeyDetector
 * directly on a built layout, without any view.
 */
package com.raltetra.fyngeez.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import androidx.preference.PreferenceManager;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.ui.KeyDetector;
import com.raltetra.fyngeez.ui.KeyboardHarness;
import com.raltetra.fyngeez.ui.KeyboardLayout;
import com.raltetra.fyngeez.ui.KeyboardMetrics;
import com.raltetra.fyngeez.ui.KeyboardRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keyboard layouts as InputViewManager.createKeyboard makes them, shown on the keyboard view. */
@RunWith(RobolectricTestRunner.class)
public class LayoutBuildTest {

    /**
     * JUnit creates a new instance for every test method, so each test gets its own view and an
     * empty typed buffer.
     */
    private final KeyboardHarness kb = new KeyboardHarness();

    /**
     * A key with a null label adds "null", because that is what StringBuilder.append does with a
     * null String.
     */
    private static String labels(KeyboardRow row) {
        StringBuilder sb = new StringBuilder();
        for (Key k : row.keys) sb.append(k.label);
        return sb.toString();
    }

    /** Every key has a size and its centre, where a finger lands, lies on the view. */
    private void assertLaidOut(String name, KeyboardLayout layout) {
        for (Key k : layout.getKeys()) {
            float cx = k.x + k.width / 2, cy = k.y + k.height / 2;
            assertTrue(name + " " + k, k.width > 0 && k.height > 0);
            // The bounds are strict, so a key whose centre falls exactly on the view's edge fails
            // as well.
            assertTrue(name + " " + k, cx > 0 && cx < kb.view.getWidth() && cy > 0 && cy < kb.view.getHeight());
        }
    }

    @Test
    public void everyLayoutFamilyBuildsItsRowsAndTypesWhatIsTapped() {
        // Each entry pairs a layout with a label that must be present on its first shown rows and
        // type itself when tapped.
        Object[][] families = {
                {new LatinLayoutKeyboard("en", false, KeyboardHarness.metrics()), "q"},
                // with the number row on (InputViewManager's numberRowEnabled)
                {new LatinLayoutKeyboard("en", true, KeyboardHarness.metrics()), "1"},
                {new GeezKeyboard("am", true, false, KeyboardHarness.metrics()), "ለ"},
                {new QwertyLayout("nb", false, KeyboardHarness.metrics()), "ø"},
                {new ApostropheLayout("om", false, KeyboardHarness.metrics()), "'"},
                {new PhoneLayout("en", false, KeyboardHarness.metrics()), "5"},
                {new GeezKeyboard("am", false, false, KeyboardHarness.metrics()), "ለ"},
                {new GeezLayoutKeyboard("am", false, KeyboardHarness.metrics()), "ለ"},
                {new GeezLayoutKeyboard("ti", false, KeyboardHarness.metrics()), "ቐ"},
                {new GeezSymbolKeyboard("am", false, KeyboardHarness.metrics()), "@"},
                {new KeyboardLayout(FynGeezApp.getInstance(), R.xml.kbd_arabic, "ar", false, KeyboardHarness.metrics()), "ض"},
                {new KeyboardLayout(FynGeezApp.getInstance(), R.xml.kbd_hebrew, "iw", false, KeyboardHarness.metrics()), "ק"},
        };
        for (Object[] family : families) {
            // show measures the view at exactly 320 px wide with its height left free, then lays
            // it out and idles.
            KeyboardLayout layout = kb.show((KeyboardLayout) family[0]);
            String name = layout.getClass().getSimpleName() + " " + layout.getLocale();
            assertTrue(name, layout.getRows().size() >= 4);
            assertLaidOut(name, layout);
            // The buffer is cleared so that each family is checked on its own output alone.
            kb.typed.setLength(0);
            kb.tap((String) family[1]);
            kb.tap(layout.getSpaceKey());
            // For the first family the expected text is "q ", the tapped label followed by the
            // space.
            assertEquals(name, family[1] + " ", kb.typed.toString());
        }
    }

    @Test
    public void shiftAndPageKeysSwitchTheRowsTheViewTouches() {
        KeyboardLayout phone = kb.show(new PhoneLayout("en", false, KeyboardHarness.metrics()));
        // Key code -1 switches the rows; assertLaidOut then checks that the keys now shown are the
        // ones placed on the view.
        kb.tap(kb.key(-1));
        assertLaidOut("phone symbols", phone);
        // On the phone symbol rows the key labelled W is expected to type the ";" that opens the
        // final string.
        kb.tap("W");
        kb.tap(kb.key(-1));
        kb.tap("7");

        KeyboardLayout geez = kb.show(new GeezKeyboard("am", false, false, KeyboardHarness.metrics()));
        kb.tap(kb.key(-28));
        assertLaidOut("geez shifted", geez);
        kb.tap("ጠ");
        // a base letter typed from the shifted rows drops back to the base rows
        kb.tap("ተ");

        KeyboardLayout symbols = kb.show(new GeezSymbolKeyboard("am", false, KeyboardHarness.metrics()));
        kb.tap(kb.key(-1));
        assertLaidOut("symbols letters", symbols);
        kb.tap("ሀ");
        kb.tap(kb.key(-1));
        kb.tap("#");
        // The whole test types into one buffer: ";" and "7" from the phone layout, "ጠ" and "ተ"
        // from Ge'ez, "ሀ" and "#" from the symbol layout.
        assertEquals(";7ጠተሀ#", kb.typed.toString());
    }

    @Test
    public void geezLayoutsOfferTheFormsOfTheLastConsonant() {
        kb.show(new GeezKeyboard("am", false, false, KeyboardHarness.metrics()));
        kb.tap("ለ");
        // the vowel keys now carry the forms of ለ
        kb.tap("ሉ");
        kb.tap("ሏ");
        kb.show(new GeezLayoutKeyboard("am", false, KeyboardHarness.metrics()));
        kb.tap("መ");
        // After መ the first eight keys of row 0 carry its forms; each Ethiopic letter is one char,
        // so substring(0, 8) takes exactly eight keys.
        assertEquals("መሙሚማሜምሞሟ", labels(kb.view.getKeyboard().getRow(0)).substring(0, 8));
        kb.tap("ሚ");
        assertEquals("ለሉሏመሚ", kb.typed.toString());
    }

    @Test
    public void layoutMenusApplyTheChosenLayoutOrCancel() {
        KeyboardLayout latin = kb.show(new LatinLayoutKeyboard("en", false, KeyboardHarness.metrics()));
        // A true result means the menu replaced the keys, so "ABCDEF" is now a tappable key.
        assertTrue(latin.showMenu(null, null));
        kb.tap("ABCDEF");
        // Picking a choice closes the menu: no overrides remain and row 0 shows the chosen
        // layout's letters.
        assertFalse(latin.hasOverrides());
        assertEquals("abcdefghij", labels(latin.getRow(0)));
        // each letter holds its own accented forms
        assertTrue(kb.key("g").popupText.endsWith("ģğĝġ"));
        assertTrue(kb.key("h").popupText.endsWith("ĥ"));
        latin.showMenu(null, null);
        // The key with code -46 leaves the menu without changing the layout, and nothing is typed.
        kb.tap(kb.key(-46));
        assertEquals("abcdefghij", labels(latin.getRow(0)));
        assertEquals("", kb.typed.toString());

        KeyboardLayout geez = kb.show(new GeezKeyboard("am", false, false, KeyboardHarness.metrics()));
        geez.showMenu(null, null);
        // The value the layout reports while its menu is open.
        assertEquals(429451, geez.getLayoutType());
        kb.tap(kb.key(2));
        // the input method reloads its keyboard when this preference changes; the menu is closed
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance()).getString("geez_layout", "0"));
        assertFalse(geez.hasOverrides());
        // After the choice the menu keys are gone, so ለ is typed from the letter rows again.
        kb.tap("ለ");

        KeyboardLayout symbols = kb.show(new GeezSymbolKeyboard("am", false, KeyboardHarness.metrics()));
        symbols.showMenu(null, null);
        // The tap on ፲ in the symbol menu both opens the numerals page and types ፲, as the final
        // string shows.
        kb.tap("፲");
        // the numerals page's return key is the action key and sends Enter
        EditorInfo send = new EditorInfo();
        send.imeOptions = EditorInfo.IME_ACTION_SEND;
        symbols.applyEditorInfo(FynGeezApp.getInstance().getResources(), send);
        assertEquals(R.drawable.ic_action_send, kb.key(10).iconResId);
        // Key code 10 is positive, so the harness appends it as a code point, which puts the "\n"
        // into the expected string.
        kb.tap(kb.key(10));
        kb.tap(kb.key(-46));
        kb.tap("@");
        // The key with code -46 returns from the numerals page to the symbol rows where "@" is
        // found.
        assertEquals("ለ፲\n@", kb.typed.toString());
    }

    @Test
    public void editorInfoSetsTheActionIconAndTheCommaAndPeriodKeys() {
        KeyboardLayout latin = kb.show(new LatinLayoutKeyboard("en", false, KeyboardHarness.metrics()));
        Resources res = FynGeezApp.getInstance().getResources();
        // The Key objects are looked up once; every later change must be made to these same
        // objects in place, or the assertions would not see it.
        Key comma = kb.key(","), period = kb.key(".");
        EditorInfo email = new EditorInfo();
        email.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        email.imeOptions = EditorInfo.IME_ACTION_SEND;
        latin.applyEditorInfo(res, email);
        assertEquals("@", comma.label);
        assertEquals(".com", period.neighbors[0].label);
        assertEquals(R.drawable.ic_action_send, latin.getKeys()[latin.getKeys().length - 1].iconResId);
        EditorInfo uri = new EditorInfo();
        uri.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        // IME_FLAG_NO_ENTER_ACTION keeps the plain return icon although an action is set.
        uri.imeOptions = EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        latin.applyEditorInfo(res, uri);
        assertEquals("/", comma.label);
        assertEquals(R.drawable.sym_keyboard_return, kb.key(10).iconResId);
        // An empty EditorInfo puts back the default comma label and the period key's default
        // neighbours.
        latin.applyEditorInfo(res, new EditorInfo());
        assertEquals(",", comma.label);
        assertEquals(-42, period.neighbors[1].getCode());
    }

    @Test
    public void everyKeyIsFoundAtItsCentreOnATallKeyboard() {
        // taller than wide, as a narrow split screen: the hit grid's rows must follow the height
        KeyboardLayout latin = new LatinLayoutKeyboard("en", false, new KeyboardMetrics(300, 640, FynGeezApp.getInstance().getSkin()));
        // build lays out the keys without a view, which is all KeyDetector needs here.
        latin.build();
        KeyDetector detector = new KeyDetector(10);
        Key[] keys = detector.setKeyboard(latin, null);
        for (int i = 0; i < keys.length; i++) {
            // findNearestKey returns an index into the array setKeyboard gave back, so each key's
            // centre must map to its own index.
            assertEquals(keys[i].toString(), i, detector.findNearestKey(keys[i].x + keys[i].width / 2, keys[i].y + keys[i].height / 2, null));
        }
        // A point below the 640 px height of the keyboard maps to no key at all, returning -1.
        assertEquals(-1, detector.findNearestKey(150, 700, null));
    }
}
