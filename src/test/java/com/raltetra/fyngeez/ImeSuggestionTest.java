package com.raltetra.fyngeez;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Suggestions: the worker's lookup reaches the candidate strip, and a touched one is typed. */
@RunWith(RobolectricTestRunner.class)
public class ImeSuggestionTest {
    static ImeHarness english() {
        return new ImeHarness(InputType.TYPE_CLASS_TEXT, "selected_languages", "en,am", "input_language", "en");
    }

    @Test
    public void suggestionReachesTheStripAndTouchingItCommitsIt() {
        ImeHarness h = english();
        h.type("hel");
        h.await("hello on the strip", () -> h.strip().contains("hello"));
        h.pick("hello");
        assertEquals("hello ", h.text());
    }

    @Test
    public void amharicSuggestionsFollowTheLanguageSwitch() {
        ImeHarness h = english();
        h.press(-6);
        h.press(0x1290); // ነ
        h.await("Amharic words on the strip", () -> h.strip().contains("ነው"));
    }
}
