/*
 * Checks how the service sets itself up for the field's input type, and how the language key
 * behaves. Each test builds its own ImeHarness, with the languages set through preferences.
 * Password fields must type plainly, with no composing and an empty strip. Email and URL fields
 * get the qwerty layout and fixed endings even when Amharic is current. Number and phone fields
 * select their keyboard modes. The language key steps backwards through the selected list.
 */
package com.raltetra.fyngeez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the service sets itself up for the field's input type, and switches languages. */
@RunWith(RobolectricTestRunner.class)
public class ImeInputTypeTest {
    static final int TEXT = InputType.TYPE_CLASS_TEXT;

    /**
     * Amharic is current and English is the second selected language. The field's input type comes
     * from the caller.
     */
    static ImeHarness amharic(int inputType) {
        return new ImeHarness(inputType, "selected_languages", "am,en", "input_language", "am");
    }

    @Test
    public void passwordLettersAreTypedWithoutComposingOrSuggestions() {
        ImeHarness h = new ImeHarness(TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                "selected_languages", "en,am", "input_language", "en");
        h.type("hel");
        // type already settled after each key. The extra 300 ms passes the suggestion delay, so an
        // empty strip means no suggestions came, not that none had come yet.
        ImeHarness.idle(300);
        h.settle();
        assertEquals("hel", h.text());
        assertFalse(h.composing());
        assertTrue(h.strip().isEmpty());
        // A field that also picks the keyboard language stays a password field.
        h.focus(TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "com.raltetra.fyngez.imetype.english");
        h.type("hel");
        assertEquals("hel", h.text());
        assertFalse(h.composing());
    }

    @Test
    public void emailAndUrlFieldsAreEnglishWithFixedEndings() {
        ImeHarness h = amharic(TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The field's type overrides the Amharic preference and selects the qwerty keyboard.
        assertEquals("qwerty", h.keyboard().getName());
        h.type("a");
        h.await("address endings", () -> h.strip().contains("@gmail.com"));
        h.pick("@gmail.com");
        assertEquals("a@gmail.com", h.text());
        h.focus(TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        h.type("w");
        // Letters in a URL field are not composed, yet the strip still offers address parts.
        assertFalse(h.composing());
        h.await("web address parts", () -> h.strip().contains("www."));
    }

    @Test
    public void numberAndPhoneFieldsGetTheirLayoutsAndTypeDigits() {
        ImeHarness h = amharic(InputType.TYPE_CLASS_NUMBER);
        assertEquals(111, h.ime.keyboardMode); // symbols
        h.type("5");
        assertEquals("5", h.text());
        h.focus(InputType.TYPE_CLASS_PHONE);
        assertEquals(113, h.ime.keyboardMode); // phone
        h.type("7");
        assertEquals("7", h.text());
    }

    @Test
    public void languageKeyCyclesBackThroughTheSelectedLanguages() {
        // With en,am,om selected and en current, each press moves to the previous entry and wraps:
        // en → om → am → en. The keyboard follows the language.
        ImeHarness h = new ImeHarness(TEXT, "selected_languages", "en,am,om", "input_language", "en");
        h.press(-6);
        assertEquals("om", h.language());
        h.press(-6);
        assertEquals("am", h.language());
        assertEquals("geez", h.keyboard().getName());
        h.press(-6);
        assertEquals("en", h.language());
        assertEquals("qwerty", h.keyboard().getName());
    }
}
