/*
 * Two end-to-end suggestion checks on an English-first harness. A typed prefix must reach the
 * strip through the worker's lookup and be committed when touched. After the language key switches
 * to Amharic, an Ethiopic syllable must bring Amharic words.
 */
package com.raltetra.fyngeez;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Suggestions: the worker's lookup reaches the candidate strip, and a touched one is typed. */
@RunWith(RobolectricTestRunner.class)
public class ImeSuggestionTest {
    @Test
    public void suggestionReachesTheStripAndTouchingItCommitsIt() {
        ImeHarness h = ImeTypingTest.english();
        h.type("hel");
        h.await("hello on the strip", () -> h.strip().contains("hello"));
        h.pick("hello");
        assertEquals("hello ", h.text());
    }

    @Test
    public void amharicSuggestionsFollowTheLanguageSwitch() {
        ImeHarness h = ImeTypingTest.english();
        // With en,am selected, one press of -6 makes am current.
        h.press(-6);
        h.press(0x1290); // ነ
        h.await("Amharic words on the strip", () -> h.strip().contains("ነው"));
    }
}
