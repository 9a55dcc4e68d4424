/*
 * Checks the keyboard's own actions through ImeHarness: picking a fancy font from the candidate
 * menu, switching to the handwriting pad and back, toggling the symbol layout, and Enter in a
 * short-message field. Menu buttons are found by view id inside the candidate menu, and private
 * state of the service is read with ReflectionHelpers, so renamed fields break the tests at run
 * time rather than when compiling. After every click or touch the tests call settle or idle so
 * work posted to the main looper has run before they assert on text, layouts or ink.
 */
package com.raltetra.fyngeez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.google.mlkit.vision.digitalink.Ink;
import com.raltetra.fyngeez.ml.StrokeManager;
import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.utils.FontStyles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The keyboard's own actions from the candidate menu and keys: fancy fonts, handwriting, symbols. */
@RunWith(RobolectricTestRunner.class)
public class ImeActionsTest {

    private static View menuButton(ImeHarness h, int id) {
        return h.inputView.findViewById(R.id.candidate_menu).findViewById(id);
    }

    /** Picks row `position` of the fancy-fonts dialog, opened from the menu's button. */
    private static void pickFont(ImeHarness h, int position) {
        // The dialog must be showing and list one row per style name, so a change in the number of
        // styles fails here before any row is picked.
        menuButton(h, 625304847).performClick();
        ImeHarness.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = find(dialog.getWindow().getDecorView());
        assertEquals(FontStyles.getInstance().styleNames.length, list.getAdapter().getCount());
        // performItemClick needs the row's view; getView with a null convertView builds a fresh
        // one for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ImeHarness.settle();
    }

    private static ListView find(View v) {
        // Depth-first search of the dialog's views; the first ListView met is returned, and null
        // means there is none.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Key keyLabelled(ImeHarness h, String label) {
        for (Key key : h.keyboard().getKeys()) {
            // contentEquals compares characters, so a label held as a Spanned or other
            // CharSequence still matches the String.
            if (key != null && label.contentEquals(key.getLabel())) {
                return key;
            }
        }
        throw new AssertionError("no key labelled " + label);
    }

    @Test
    public void fancyFontRestylesTheLatinKeysAndTypesStyledLetters() {
        ImeHarness h = ImeTypingTest.english();
        // Row 0 of the dialog is the normal font, so picking row 1 is expected to relabel the keys
        // with the letters of styles[0].
        String italicQ = FontStyles.getInstance().styles[0].lookupCodePoint('q');
        pickFont(h, 1);
        Key q = keyLabelled(h, italicQ);
        // Down and up are sent separately with 60 ms of looper time between them, so the keyboard
        // sees a tap on the relabelled key.
        ImeHarness.touch(h.keyboardView(), MotionEvent.ACTION_DOWN, q);
        ImeHarness.idle(60);
        ImeHarness.touch(h.keyboardView(), MotionEvent.ACTION_UP, q);
        ImeHarness.settle();
        assertEquals(italicQ, h.text());
        // Returning to row 0 must restore the plain label q, while the styled letter already typed
        // stays in the field.
        pickFont(h, 0); // NORMAL
        keyLabelled(h, "q");
        h.type("w");
        assertEquals(italicQ + "w", h.text());
    }

    @Test
    public void handwritingButtonSwapsInTheDrawingPadWhoseStrokesGoToTheRecogniser() {
        ImeHarness h = ImeTypingTest.english();
        ViewAnimator frame = h.inputView.findViewById(R.id.mainKeyboardFrame);
        View pad = h.inputView.findViewById(R.id.drawingView);
        menuButton(h, 428003).performClick();
        ImeHarness.settle();
        assertEquals(R.id.hw_container, frame.getCurrentView().getId());
        // A one-element array lets the anonymous Canvas keep the last string the pad draws.
        String[] note = {null};
        pad.draw(new android.graphics.Canvas() {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                note[0] = text;
            }
        });
        // With no English handwriting model the pad draws this message instead of ink.
        assertEquals(h.ime.getString(R.string.handwriting_not_available, "English"), note[0]);

        // Two strokes are drawn: down, move and up give the first three points, and down and up
        // give the second two, its second point at y 40.
        ImeHarness.touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        ImeHarness.touch(pad, MotionEvent.ACTION_MOVE, 20, 20);
        ImeHarness.touch(pad, MotionEvent.ACTION_UP, 30, 30);
        ImeHarness.touch(pad, MotionEvent.ACTION_DOWN, 40, 10);
        ImeHarness.touch(pad, MotionEvent.ACTION_UP, 40, 40);
        // The stroke manager is reached through the service's private keyboardSwitcher field, and
        // the ink builder through the manager's private inkBuilder field.
        StrokeManager strokes = ReflectionHelpers.getField(ReflectionHelpers.getField(h.ime, "keyboardSwitcher"),
                "strokeManager");
        List<Ink.Stroke> ink = ((Ink.Builder) ReflectionHelpers.getField(strokes, "inkBuilder")).build().getStrokes();
        assertEquals(2, ink.size());
        assertEquals(3, ink.get(0).getPoints().size());
        assertEquals(40f, ink.get(1).getPoints().get(1).getY(), 0f);
        ImeHarness.idle(1000); // the writer pauses: the ink goes to the recogniser
        // After the second of idle time with no new touch, the builder must have been emptied by
        // handing its strokes on.
        assertTrue(((Ink.Builder) ReflectionHelpers.getField(strokes, "inkBuilder")).isEmpty());

        // the strip lies under the panel now: the panel's own keyboard button brings the letters back
        h.inputView.findViewById(R.id.hw_container).findViewById(R.id.toggleKeyboard).performClick();
        ImeHarness.settle();
        assertEquals(R.id.input_view, frame.getCurrentView().getId());
        // Typing works again only if the letters frame came back, which shows the switch back was
        // complete.
        assertEquals("a", h.type("a").text());
    }

    @Test
    public void symbolKeySwapsToTheSymbolsAndBack() {
        ImeHarness h = ImeTypingTest.english();
        // The same code toggles both ways: the first press leaves no key with code 'q', the second
        // brings back the layout named qwerty, and the typed symbols stay in the field.
        h.press(-17);
        assertTrue(java.util.Arrays.stream(h.keyboard().getKeys()).noneMatch(k -> k != null && k.getCode() == 'q'));
        h.type("1@");
        h.press(-17);
        assertEquals("qwerty", h.keyboard().getName());
        assertEquals("1@", h.text());
    }

    @Test
    public void enterInAShortMessageFieldWithASendActionTypesANewLine() {
        ImeHarness h = ImeTypingTest.english();
        h.focus(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        // imeOptions is set on the same EditorInfo after focusing, so the send action is in place
        // before Enter is pressed.
        h.info.imeOptions = android.view.inputmethod.EditorInfo.IME_ACTION_SEND; // as messaging apps ask
        // 10 is the newline code; the expected text shows Enter inserted a line break instead of
        // running the send action.
        h.type("hi").press(10).type("y");
        assertEquals("hi\ny", h.text());
        // The message shows what keysSent holds when the list is not empty.
        assertTrue(h.keysSent.toString(), h.keysSent.isEmpty());
    }
}
