package com.raltetra.fyngeez.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.raltetra.fyngeez.ImeHarness.idle;

import android.graphics.drawable.Drawable;
import android.text.InputType;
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
import java.util.Arrays;

/** The keyboard view: drawing keys, touch, the long-press popup keyboard and key previews. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardViewTest {

    private final KeyboardHarness kb = new KeyboardHarness();
    private final KeyboardLayout latin = kb.show(new LatinLayoutKeyboard("en", false, KeyboardHarness.metrics()));

    private KeyboardHarness.Painted drawn() {
        return KeyboardHarness.paint(kb.view);
    }

    /** Colour of the view's letter-key background in the given state, near the top middle of a key. */
    private int background(int[] state, Key k) throws Exception {
        Field f = KeyboardViewBase.class.getDeclaredField("normalKeyBackground");
        f.setAccessible(true);
        Drawable bg = (Drawable) f.get(kb.view);
        KeyboardHarness.Painted canvas = new KeyboardHarness.Painted(kb.view);
        bg.setState(state);
        bg.setBounds(0, 0, (int) k.width, (int) k.height);
        bg.draw(canvas);
        return canvas.colourAt((int) k.width / 2, 4);
    }

    private static int topMiddle(KeyboardHarness.Painted drawn, Key k) {
        return drawn.colourAt((int) (k.x + k.width / 2), (int) k.y + 5);
    }

    private <T extends View> T shown(Class<T> type) {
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
        int up = background(Key.wildCardState, q), down = background(Key.pressedState, q);
        assertNotEquals(up, down);
        assertEquals(up, topMiddle(drawn(), q));
        kb.down(q);
        KeyboardHarness.Painted pressed = drawn();
        assertEquals(down, topMiddle(pressed, q));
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
        latin.applyEditorInfo(kb.view.getResources(), email);
        assertNotEquals("the comma key now shows @", before, drawn().textOn(comma));
        kb.tap(comma);
        assertEquals("@", kb.typed.toString());
    }

    @Test
    public void holdingAKeyOpensItsPopupKeyboardAndTheLiftTypesTheChosenCharacter() {
        Key e = kb.key("e");
        kb.view.setShowSubKeys(true);
        kb.down(e);
        idle(1000);
        assertTrue(kb.view.isMiniKeyboardShown());
        assertNotNull(shown(MiniKeyboardView.class));
        kb.touch(MotionEvent.ACTION_MOVE, e.x + e.width, e.y + e.height / 2);
        kb.touch(MotionEvent.ACTION_UP, e.x + e.width, e.y + e.height / 2);
        idle(100);
        assertFalse(kb.view.isMiniKeyboardShown());
        assertEquals(1, kb.typed.length());
        assertTrue(kb.typed.toString(), e.popupText.contains(kb.typed));
        // the keyboard types normally afterwards
        kb.tap("q");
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
        assertTrue(preview.getBottom() <= t.y + t.height / 2);
        assertTrue(preview.getLeft() < t.x + t.width / 2 && preview.getRight() > t.x + t.width / 2);
        kb.up(t);
        idle(500);
        assertEquals(null, shown(PreviewView.class));
    }

    @Test
    public void holdingDeleteRepeatsIt() {
        Key delete = kb.key(-5);
        kb.down(delete);
        idle(1000);
        kb.up(delete);
        String events = kb.events.toString();
        assertTrue(events, events.split("key -5;", -1).length - 1 >= 3);
        kb.tap(delete);
        idle(1000);
        assertEquals(events + "key -5;", kb.events.toString());
    }

    @Test
    public void moreSuggestionsPanelSendsThePickedWord() {
        kb.view.showSuggestions(Arrays.<CharSequence>asList("ሰላም", "ሰላምታ", "ሰላማዊ", "ሰላሳ"));
        idle(300);
        MiniKeyboardView panel = shown(MiniKeyboardView.class);
        assertNotNull(panel);
        ImeHarness.touch(panel, MotionEvent.ACTION_DOWN, 30, panel.getHeight() / 2f);
        ImeHarness.touch(panel, MotionEvent.ACTION_UP, 30, panel.getHeight() / 2f);
        idle(300);
        // the first suggestion is already on the candidate strip; the panel offers the others
        String events = kb.events.toString();
        assertTrue(events, events.matches("entered (ሰላምታ|ሰላማዊ|ሰላሳ);"));
        assertFalse(kb.view.isMiniKeyboardShown());
    }

    @Test
    public void swipingAcrossTheSpaceKeySwitchesLanguage() {
        Key space = latin.getSpaceKey();
        float y = space.y + space.height / 2;
        kb.touch(MotionEvent.ACTION_DOWN, space.x + 5, y);
        // a drag of more than 0.4 of the screen width
        for (int dx = 10; dx <= 300; dx += 10) {
            kb.touch(MotionEvent.ACTION_MOVE, space.x + 5 + dx, y);
        }
        kb.touch(MotionEvent.ACTION_UP, space.x + 305, y);
        idle(100);
        assertTrue(kb.events.toString(), kb.events.toString().endsWith("right;"));
    }
}
