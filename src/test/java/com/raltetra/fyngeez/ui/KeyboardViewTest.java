/*
 * Robolectric tests that drive the keyboard view through a KeyboardHarness showing a Latin layout,
 * and check what the view paints, types and records. Each test sends touches through the harness,
 * then calls idle with a number of milliseconds so that timed work such as long press, key repeat
 * and preview dismissal gets to run. Results are read from three places: pixels sampled from a
 * painted capture of the view, the harness's typed text and event log, and the visible children of
 * the activity's second content child, where popups and previews are placed.
 */
package com.raltetra.fyngeez.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.raltetra.fyngeez.ImeHarness.idle;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.InputType;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.raltetra.fyngeez.ImeHarness;
import com.raltetra.fyngeez.PreviewView;
import com.raltetra.fyngeez.layout.LatinLayoutKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The keyboard view: drawing keys, touch, the long-press popup keyboard and key previews. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardViewTest {

    /**
     * JUnit builds a new instance for every test method, so each test gets its own harness and its
     * own shown Latin layout; latin is kept so tests can change its editor info or show it again.
     */
    private final KeyboardHarness kb = new KeyboardHarness();
    private final KeyboardLayout latin = kb.show(new LatinLayoutKeyboard("en", false, KeyboardHarness.metrics()));

    /**
     * Paints the view as it is at the moment of the call, so a capture taken before a press never
     * shows that press.
     */
    private KeyboardHarness.Painted drawn() {
        return KeyboardHarness.paint(kb.view);
    }

    /** Colour of the view's letter-key background in the given state, near the top middle of a key. */
    private int background(int[] state, Key k) throws Exception {
        // The private normalKeyBackground drawable is read by reflection and drawn alone at the
        // key's size. This gives the expected background colour with no label on top. It is
        // sampled at (width/2, 4); for a key 60 wide that is (30, 4).
        Field f = KeyboardViewBase.class.getDeclaredField("normalKeyBackground");
        f.setAccessible(true);
        Drawable bg = (Drawable) f.get(kb.view);
        KeyboardHarness.Painted canvas = new KeyboardHarness.Painted(kb.view);
        bg.setState(state);
        bg.setBounds(0, 0, (int) k.width, (int) k.height);
        bg.draw(canvas);
        return canvas.colourAt((int) k.width / 2, 4);
    }

    /**
     * Samples 5 px below the key's top edge at its horizontal centre, in view coordinates, clear
     * of the label. For a key at x=10, width 40, y=100 that is (30, 105).
     */
    private static int topMiddle(KeyboardHarness.Painted drawn, Key k) {
        return drawn.colourAt((int) (k.x + k.width / 2), (int) k.y + 5);
    }

    private <T extends View> T shown(Class<T> type) {
        // Child 1 of the content frame is where popups and previews are placed. The result is the
        // first visible child of the type, or null if there is none, and the preview test relies
        // on that null after dismissal.
        ViewGroup placer = (ViewGroup) ((ViewGroup) kb.activity.findViewById(android.R.id.content)).getChildAt(1);
        for (int i = 0; i < placer.getChildCount(); i++) {
            View v = placer.getChildAt(i);
            if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return type.cast(v);
        }
        return null;
    }

    @Test
    public void keysAreDrawnWithThePressedKeyHighlighted() throws Exception {
        Key q = kb.key("q"), w = kb.key("w");
        // The two states must paint differently, or the comparisons below could not tell a pressed
        // key from a released one.
        int up = background(Key.wildCardState, q), down = background(Key.pressedState, q);
        assertNotEquals(up, down);
        assertEquals(up, topMiddle(drawn(), q));
        kb.down(q);
        KeyboardHarness.Painted pressed = drawn();
        assertEquals(down, topMiddle(pressed, q));
        // Only the touched key is highlighted; its neighbour w keeps the released colour.
        assertEquals(up, topMiddle(pressed, w));
        kb.up(q);
        assertEquals(up, topMiddle(drawn(), q));
        assertEquals("q", kb.typed.toString());
    }

    @Test
    public void layoutChangesAreRedrawnOnTheView() {
        Key comma = kb.key(",");
        String before = drawn().textOn(comma);
        EditorInfo email = new EditorInfo();
        email.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        // Applied to the layout that is already shown, with no second show, so the view has to
        // pick up the new comma label by itself; the tap then checks the new code is also sent.
        latin.applyEditorInfo(kb.view.getResources(), email);
        assertNotEquals("the comma key now shows @", before, drawn().textOn(comma));
        kb.tap(comma);
        assertEquals("@", kb.typed.toString());
    }

    @Test
    public void holdingAKeyOpensItsPopupKeyboardAndTheLiftTypesTheChosenCharacter() {
        Key e = kb.key("e");
        // Sub keys must be enabled for a hold to open the popup; idle(1000) is long enough for the
        // long-press delay to pass.
        kb.view.setShowSubKeys(true);
        kb.down(e);
        idle(1000);
        assertTrue(kb.view.isMiniKeyboardShown());
        assertNotNull(shown(MiniKeyboardView.class));
        // e.x + e.width is e's right edge at mid-height; the finger moves there into the popup,
        // and the lift types whatever the popup has under that point.
        kb.touch(MotionEvent.ACTION_MOVE, e.x + e.width, e.y + e.height / 2);
        kb.touch(MotionEvent.ACTION_UP, e.x + e.width, e.y + e.height / 2);
        idle(100);
        assertFalse(kb.view.isMiniKeyboardShown());
        assertEquals(1, kb.typed.length());
        assertTrue(kb.typed.toString(), e.popupText.contains(kb.typed));
        // the keyboard types normally afterwards
        kb.tap("q");
        // A normal tap after the popup closes must land as the second character, so the touch
        // state has been reset.
        assertEquals('q', kb.typed.charAt(1));
    }

    @Test
    public void pressingAKeyShowsItsPreviewAboveIt() {
        kb.view.setPreviewEnabled(true);
        Key t = kb.key("t");
        kb.down(t);
        idle(50);
        PreviewView preview = shown(PreviewView.class);
        assertNotNull(preview);
        assertEquals("t", preview.getText().toString());
        // The preview's bottom must be no lower than the key's middle, and its span must cover the
        // key's centre.
        assertTrue(preview.getBottom() <= t.y + t.height / 2);
        assertTrue(preview.getLeft() < t.x + t.width / 2 && preview.getRight() > t.x + t.width / 2);
        kb.up(t);
        // 500 ms lets the delayed dismissal run after the lift.
        idle(500);
        assertEquals(null, shown(PreviewView.class));
    }

    @Test
    public void holdingDeleteRepeatsIt() {
        // -5 is the delete code. It is held for 1000 ms and must be sent at least three times.
        // split with limit -1 keeps trailing empty parts, so parts minus one is the count: "key
        // -5;key -5;key -5;" gives 4 parts, so 3.
        Key delete = kb.key(-5);
        kb.down(delete);
        idle(1000);
        kb.up(delete);
        String events = kb.events.toString();
        assertTrue(events, events.split("key -5;", -1).length - 1 >= 3);
        // A tap adds exactly one event even after a further 1000 ms, so repeat stopped with the
        // lift and a tap does not start it.
        kb.tap(delete);
        idle(1000);
        assertEquals(events + "key -5;", kb.events.toString());
    }

    @Test
    public void moreSuggestionsPanelSendsThePickedWord() {
        // Four suggestions open the panel as a MiniKeyboardView; the touch at x=30, mid-height,
        // picks whichever word is there.
        kb.view.showSuggestions(Arrays.<CharSequence>asList("ሰላም", "ሰላምታ", "ሰላማዊ", "ሰላሳ"));
        idle(300);
        MiniKeyboardView panel = shown(MiniKeyboardView.class);
        assertNotNull(panel);
        ImeHarness.touch(panel, MotionEvent.ACTION_DOWN, 30, panel.getHeight() / 2f);
        ImeHarness.touch(panel, MotionEvent.ACTION_UP, 30, panel.getHeight() / 2f);
        idle(300);
        // the first suggestion is already on the candidate strip; the panel offers the others
        String events = kb.events.toString();
        // matches needs the whole log to be a single entered event, so nothing else was sent.
        assertTrue(events, events.matches("entered (ሰላምታ|ሰላማዊ|ሰላሳ);"));
        assertFalse(kb.view.isMiniKeyboardShown());
    }

    @Test
    public void swipingAcrossTheSpaceKeySwitchesLanguage() {
        Key space = latin.getSpaceKey();
        float y = space.y + space.height / 2;
        // Starts 5 px inside the space key and moves in 10 px steps out to +300 before lifting at
        // +305; endsWith lets earlier events stay in the log.
        kb.touch(MotionEvent.ACTION_DOWN, space.x + 5, y);
        // a drag of more than 0.4 of the screen width
        for (int dx = 10; dx <= 300; dx += 10) {
            kb.touch(MotionEvent.ACTION_MOVE, space.x + 5 + dx, y);
        }
        kb.touch(MotionEvent.ACTION_UP, space.x + 305, y);
        idle(100);
        assertTrue(kb.events.toString(), kb.events.toString().endsWith("right;"));
    }

    @Test
    public void aKeyDetectorWithoutALayoutFindsNoKey() {
        // With a null key array there is nothing to search, and the result is -1.
        assertEquals(-1, new KeyDetector(10).findNearestKey(5, 5, null));
    }

    @Test
    public void landscapeKeysTakeTheSkinsLandscapeTextSize() {
        KeyboardMetrics m = latin.metrics;
        // The two sizes must differ, or the scaling check would pass with no scaling. Worked
        // example: portrait text 40 with skin sizes 20 and 24 gives 40 × 24 / 20 = 48, within 0.5.
        assertNotEquals(m.skin.TextSizePortrait, m.skin.TextSizeLandscape, 0f);
        assertEquals(m.portraitTextSize * m.skin.TextSizeLandscape / m.skin.TextSizePortrait, m.landscapeTextSize, 0.5f);
    }

    @Test
    public void keysWithoutAPreviewLeaveTwoFingersTheirPreviews() {
        kb.view.setPreviewEnabled(true);
        // keys that show no preview, tapped in quick succession: their dismissals are still due
        for (int code : new int[]{-5, -17, 10, -1}) {
            kb.touch(MotionEvent.ACTION_DOWN, kb.key(code).x + 5, kb.key(code).y + 5);
            kb.touch(MotionEvent.ACTION_UP, kb.key(code).x + 5, kb.key(code).y + 5);
        }
        assertEquals(Arrays.asList("t", "y"), holdTwoFingers(kb.key("t"), kb.key("y")));
    }

    @Test
    public void twoFingersShowTwoPreviewsAfterTheKeyboardIsSetAgain() {
        kb.view.setPreviewEnabled(true);
        Key t = kb.key("t");
        // the keyboard is set again right after t, before t's preview is dismissed
        kb.down(t);
        kb.touch(MotionEvent.ACTION_UP, t.x + 5, t.y + 5);
        kb.show(latin);
        idle(50);
        for (String other : new String[]{"q", "w", "e", "r"}) {
            kb.tap(other);
            idle(50);
        }
        assertEquals(Arrays.asList("t", "y"), holdTwoFingers(kb.key("y"), t));
    }

    /** Puts a finger on the first key, then a second one on the other key; the previews then shown, sorted. */
    private List<String> holdTwoFingers(Key first, Key second) {
        // The first finger goes down through the harness. The second is a raw multi-pointer event
        // with ids 0 and 1 at the two key centres, because Android reports every pointer still
        // down in such an event.
        kb.down(first);
        idle(50);
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        Key[] keys = {first, second};
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = keys[i].x + keys[i].width / 2;
            at[i].y = keys[i].y + keys[i].height / 2;
        }
        kb.view.dispatchTouchEvent(MotionEvent.obtain(now, now,
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at,
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        idle(50);
        List<String> texts = new ArrayList<>();
        ViewGroup placer = (ViewGroup) ((ViewGroup) kb.activity.findViewById(android.R.id.content)).getChildAt(1);
        for (int i = 0; i < placer.getChildCount(); i++) {
            View v = placer.getChildAt(i);
            if (v instanceof PreviewView && v.getVisibility() == View.VISIBLE) texts.add(((PreviewView) v).getText().toString());
        }
        // Sorted, so the result does not depend on which preview view was placed first.
        Collections.sort(texts);
        return texts;
    }
}
