package com.raltetra.fyngeez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.UserDictionary;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The suggestion strip as the keyboard service drives it: keys are tapped on the keyboard view and
 * the strip (CandidateView) shows what WordSuggester found in the dictionaries.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {

    @Test
    public void typedLettersBringCompletionsFromTheBundledDictionary() {
        ImeRig rig = new ImeRig("en");
        rig.type("hel");
        ImeRig.await("suggestions for hel, strip " + rig.strip(), () -> rig.strip().contains("hello"));
        assertEquals("hel", rig.candidates.getSuggestions().get(0).toString());
        assertTrue(rig.strip(), rig.strip().contains("help"));
    }

    @Test
    public void spaceAutoCorrectsAMistypedWordWhenAutoCorrectIsOn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("recorrection_enabled", true).commit();
        ImeRig rig = new ImeRig("en");
        rig.type("helo");
        ImeRig.await("a correction for helo, strip " + rig.strip(), () -> rig.candidates.getSuggestions().size() > 1);
        String best = rig.candidates.getSuggestions().get(1).toString();
        rig.type(" ");
        assertEquals(best + " ", rig.field.getText().toString());
    }

    @Test
    public void unknownWordOffersToBeAddedAndATapAddsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ImeRig rig = new ImeRig("en");
        rig.type("qzx ");
        ImeRig.await("the add-to-dictionary hint", rig.candidates::isShowingAddToDictionaryHint);
        assertEquals(app.getString(R.string.hint_add_to_dictionary) + " \ud83c\udd97",
                rig.candidates.getSuggestions().get(1).toString());

        tap(rig.candidates, 5);
        ShadowContentResolver provider = shadowOf(app.getContentResolver());
        ImeRig.await("the word in the user dictionary", () -> provider.getInsertStatements().size() > 0);
        ContentValues row = provider.getInsertStatements().get(0).getContentValues();
        assertEquals("qzx", row.getAsString(UserDictionary.Words.WORD));
        assertEquals("en", row.getAsString(UserDictionary.Words.LOCALE));

        rig.type("qz");
        ImeRig.await("the added word suggested, strip " + rig.strip(), () -> rig.strip().contains("qzx"));
    }

    @Test
    public void typedWordsAreLearnedAndWordPairsRaiseTheNextWord() {
        ImeRig rig = new ImeRig("en");
        rig.type("good night zorp zorp zorp good n");
        ImeRig.await("suggestions for n", () -> rig.candidates.getSuggestions().size() > 1);
        assertEquals(rig.strip(), "night", rig.candidates.getSuggestions().get(1).toString());   // "not" without the pair
        rig.type("ight zo");
        ImeRig.await("the learned word suggested, strip " + rig.strip(), () -> rig.strip().contains("zorp"));
    }

    @Test
    public void emojiForTheTypedWordJoinTheStrip() {
        ImeRig rig = new ImeRig("en");
        rig.type("happy");
        ImeRig.await("emoji for happy, strip " + rig.strip(), () -> rig.strip().contains("\ud83d\ude00"));
    }

    @Test
    public void geezPrefixLetterAlsoOffersTheWordWithoutIt() {
        ImeRig rig = new ImeRig("am");
        ImeRig.idle(500);
        rig.ime.onSwipeMove(0x12e8, new int[]{0x12e8}, 0, 0, false);   // የ
        rig.ime.onSwipeMove(0x1264, new int[]{0x1264}, 0, 0, false);   // ቤ
        ImeRig.await("prefixed suggestions, strip " + rig.strip(), () -> rig.strip().contains("የቤት"));
        assertTrue(rig.strip(), rig.candidates.getSuggestions().stream().anyMatch(w -> w.toString().equals("ቤት")));
    }

    @Test
    public void candidateMenuButtonsSendTheirKeyCodesToTheKeyboard() {
        Application app = RuntimeEnvironment.getApplication();
        ImeRig rig = new ImeRig("en");
        View menu = rig.root.findViewById(R.id.candidate_menu);

        menu.findViewById(6846067).performClick();   // settings
        ImeRig.idle(100);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(FynGeezHelp.class.getName(), settings.getComponent().getClassName());
        assertEquals(R.id.action_settings, settings.getIntExtra(FynGeezHelp.EXTRA_SECTION, 0));

        menu.findViewById(2437795).performClick();   // themes
        ImeRig.idle(100);
        assertEquals(ThemeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        menu.findViewById(624326911).performClick();   // emoji
        ImeRig.idle(100);
        assertEquals(View.VISIBLE, rig.root.findViewById(R.id.emoji_vw).getVisibility());
    }

    @Test
    public void unreadableDictionaryFileLeavesNoMainDictionary() {
        Application app = RuntimeEnvironment.getApplication();
        Suggest suggest = new Suggest(app, new File[]{new File(app.getFilesDir(), "dict/xx/gone.dict")}, new Locale("xx"));
        ImeRig.await("the failed load to close the dictionary", () -> !suggest.hasMainDictionary());
        assertFalse(suggest.isValidWord("gone"));
    }

    /** A finger on the strip at x; the strip places its words while drawing, as between two frames. */
    private static void tap(CandidateView strip, float x) {
        long t = SystemClock.uptimeMillis();
        float y = strip.getHeight() / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.draw(new Canvas(Bitmap.createBitmap(Math.max(1, strip.getWidth()), Math.max(1, strip.getHeight()),
                Bitmap.Config.ARGB_8888)));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ImeRig.idle(100);
    }
}
