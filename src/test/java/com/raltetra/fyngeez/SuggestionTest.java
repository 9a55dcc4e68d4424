/*
 * Drives the keyboard service through ImeHarness: each test types into a text field with given
 * selected_languages, waits with await for background suggestion work to reach the CandidateView
 * strip, then checks the shown words or what was written. Strip entries come from the bundled
 * dictionary, the user dictionary provider, learned words, word pairs and emoji. Entry 0 is the
 * typed text as it stands, so the best candidate sits at index 1. Because suggestions arrive
 * asynchronously, every read of the strip follows an await.
 */
package com.raltetra.fyngeez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.UserDictionary;
import android.text.InputType;
import android.view.View;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * The suggestion strip as the keyboard service drives it: keys are tapped on the keyboard view and
 * the strip (CandidateView) shows what WordSuggester found in the dictionaries.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {
    /** The service bound to a text field, with these selected_languages, e.g. "en". */
    static ImeHarness typingIn(String languages) {
        // The extra arguments are preference key and value pairs applied before the service
        // starts; only selected_languages is set here.
        return new ImeHarness(InputType.TYPE_CLASS_TEXT, "selected_languages", languages);
    }

    @Test
    public void typedLettersBringCompletionsFromTheBundledDictionary() {
        ImeHarness rig = typingIn("en");
        rig.typeAndWait("hel");
        rig.await("suggestions for hel", () -> rig.strip().contains("hello"));
        assertEquals("hel", rig.stripView().getSuggestions().get(0).toString());
        assertTrue(rig.strip().toString(), rig.strip().contains("help"));
    }

    @Test
    public void spaceAutoCorrectsAMistypedWordWhenAutoCorrectIsOn() {
        // recorrection_enabled switches on auto-correction; the space then commits a correction
        // instead of the typed word.
        ImeHarness rig = new ImeHarness(InputType.TYPE_CLASS_TEXT, "selected_languages", "en", "recorrection_enabled", true);
        rig.typeAndWait("helo");
        rig.await("a correction for helo", () -> rig.stripView().getSuggestions().size() > 1);
        // Index 1 holds the best correction, and the space replaces "helo" with it and adds a
        // space after it.
        String best = rig.stripView().getSuggestions().get(1).toString();
        rig.typeAndWait(" ");
        assertEquals(best + " ", rig.text());
    }

    @Test
    public void unknownWordOffersToBeAddedAndATapAddsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ImeHarness rig = typingIn("en");
        // "qzx" is in no dictionary, so after the space the strip's index 1 shows the
        // add-to-dictionary hint.
        rig.typeAndWait("qzx ");
        rig.await("the add-to-dictionary hint", rig.stripView()::isShowingAddToDictionaryHint);
        assertEquals(app.getString(R.string.hint_add_to_dictionary) + " \ud83c\udd97",
                rig.stripView().getSuggestions().get(1).toString());

        // The tap on the strip while the hint is showing inserts the word into the user dictionary
        // provider, with the locale taken from selected_languages.
        rig.tapStrip(5);
        ShadowContentResolver provider = shadowOf(app.getContentResolver());
        rig.await("the word in the user dictionary", () -> provider.getInsertStatements().size() > 0);
        ContentValues row = provider.getInsertStatements().get(0).getContentValues();
        assertEquals("qzx", row.getAsString(UserDictionary.Words.WORD));
        assertEquals("en", row.getAsString(UserDictionary.Words.LOCALE));

        // Typing a prefix again shows the word is now suggested from the user dictionary.
        rig.typeAndWait("qz");
        rig.await("the added word suggested", () -> rig.strip().contains("qzx"));
    }

    @Test
    public void typedWordsAreLearnedAndWordPairsRaiseTheNextWord() {
        ImeHarness rig = typingIn("en");
        // "zorp" typed three times is learned; "good night" followed by "good n" makes the pair
        // good→night rank "night" first for "n".
        rig.typeAndWait("good night zorp zorp zorp good n");
        rig.await("suggestions for n", () -> rig.stripView().getSuggestions().size() > 1);
        assertEquals(rig.strip().toString(), "night", rig.stripView().getSuggestions().get(1).toString());   // "not" without the pair
        rig.typeAndWait("ight zo");
        rig.await("the learned word suggested", () -> rig.strip().contains("zorp"));
    }

    @Test
    public void aWordAddedToTheUserDictionaryIsStoredAndSuggested() {
        Application app = RuntimeEnvironment.getApplication();
        ImeHarness rig = typingIn("en");
        // The service's Suggest is read from its private dictionary field; addWordToUser writes to
        // the provider directly, without the strip's hint.
        Suggest suggest = ReflectionHelpers.getField(rig.ime, "dictionary");
        suggest.addWordToUser("qzx");
        ShadowContentResolver provider = shadowOf(app.getContentResolver());
        rig.await("the word in the user dictionary", () -> provider.getInsertStatements().size() > 0);
        assertEquals("qzx", provider.getInsertStatements().get(0).getContentValues().getAsString(UserDictionary.Words.WORD));
        rig.typeAndWait("qz");
        rig.await("the added word suggested", () -> rig.strip().contains("qzx"));
    }

    @Test
    public void aWordStartedWithShiftGetsCapitalizedSuggestions() {
        ImeHarness rig = typingIn("en");
        // Key code -1 is shift; pressed before the first letter, it makes the suggestions start
        // with a capital, e.g. Hello and Help.
        rig.press(-1);
        rig.typeAndWait("hel");
        rig.await("capitalized suggestions for Hel", () -> rig.strip().contains("Hello"));
        assertTrue(rig.strip().toString(), rig.strip().contains("Help"));
    }

    @Test
    public void emojiForTheTypedWordJoinTheStrip() {
        ImeHarness rig = typingIn("en");
        rig.typeAndWait("happy");
        // The strip gains an emoji for the typed word alongside the word candidates.
        rig.await("emoji for happy", () -> rig.strip().contains("\ud83d\ude00"));
    }

    @Test
    public void geezPrefixLetterAlsoOffersTheWordWithoutIt() {
        ImeHarness rig = typingIn("am");
        // settle lets the service finish starting up before letters are fed straight to
        // onSwipeMove.
        rig.settle();
        // Each code point is delivered as a swipe move; with the prefix letter first, the strip
        // offers both the prefixed word and the word without it.
        rig.ime.onSwipeMove(0x12e8, new int[]{0x12e8}, 0, 0, false);   // የ
        rig.ime.onSwipeMove(0x1264, new int[]{0x1264}, 0, 0, false);   // ቤ
        rig.await("prefixed suggestions", () -> rig.strip().contains("የቤት"));
        assertTrue(rig.strip().toString(), rig.stripView().getSuggestions().stream().anyMatch(w -> w.toString().equals("ቤት")));
    }

    @Test
    public void geezPrefixedWordsStayBesideTheirWordAndTheStripKeepsItsLimit() {
        List<String> strip = stripFor("\u12e8\u1260");   // የበ
        // Each prefixed word sits right after its base word: the index of የበላ is the index of በላ
        // plus one.
        assertEquals(strip.toString(), strip.indexOf("\u1260\u120b") + 1, strip.indexOf("\u12e8\u1260\u120b"));   // በላ, የበላ
        strip = stripFor("\u1208\u1218");   // ለመ: more candidates than the strip's 16 places
        // Even when prefixes double the candidates, the strip holds at most 16 candidates plus the
        // typed word, 17 entries.
        assertTrue(strip.toString(), strip.size() <= 17);   // the typed word and 16 candidates
    }

    /** The strip after the Ge'ez letters are typed in Amharic. */
    private static List<String> stripFor(String letters) {
        // Feeds each letter through onSwipeMove and waits until the strip has more than 3 entries,
        // so the returned list already holds candidates.
        ImeHarness rig = typingIn("am");
        rig.settle();
        for (char letter : letters.toCharArray()) {
            rig.ime.onSwipeMove(letter, new int[]{letter}, 0, 0, false);
        }
        rig.await("prefixed suggestions", () -> rig.strip().size() > 3);
        return rig.strip();
    }

    @Test
    public void candidateMenuButtonsSendTheirKeyCodesToTheKeyboard() {
        Application app = RuntimeEnvironment.getApplication();
        ImeHarness rig = typingIn("en");
        // The candidate menu buttons have fixed numeric ids; each click acts through the keyboard,
        // and idle(100) lets the posted action run before checking.
        View menu = rig.inputView.findViewById(R.id.candidate_menu);

        menu.findViewById(6846067).performClick();   // settings
        ImeHarness.idle(100);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(FynGeezHelp.class.getName(), settings.getComponent().getClassName());
        // Settings opens FynGeezHelp on the settings tab through EXTRA_SECTION.
        assertEquals(R.id.action_settings, settings.getIntExtra(FynGeezHelp.EXTRA_SECTION, 0));

        menu.findViewById(2437795).performClick();   // themes
        ImeHarness.idle(100);
        assertEquals(ThemeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        menu.findViewById(624326911).performClick();   // emoji
        ImeHarness.idle(100);
        // Emoji starts no activity: it shows emoji_vw inside the input view.
        assertEquals(View.VISIBLE, rig.inputView.findViewById(R.id.emoji_vw).getVisibility());
    }

    @Test
    public void unreadableDictionaryFileLeavesNoMainDictionary() {
        Application app = RuntimeEnvironment.getApplication();
        // The dictionary file does not exist, so the load fails in the background and Suggest ends
        // with no main dictionary; waitFor polls until then, and isValidWord is false afterwards.
        Suggest suggest = new Suggest(app, new File[]{new File(app.getFilesDir(), "dict/xx/gone.dict")}, new Locale("xx"));
        ImeHarness.waitFor("the failed load to close the dictionary", () -> !suggest.hasMainDictionary());
        assertFalse(suggest.isValidWord("gone"));
    }
}
