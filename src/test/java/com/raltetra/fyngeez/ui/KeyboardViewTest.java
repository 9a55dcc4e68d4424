package com.raltetra.fyngeez.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.raltetra.fyngeez.PreviewView;
import com.raltetra.fyngeez.layout.LatinLayoutKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The keyboard view: drawing keys, touch, the long-press popup keyboard and key previews. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardViewTest {

    private final KeyboardHarness kb = new KeyboardHarness();
    private final KeyboardLayout latin = kb.show(new LatinLayoutKeyboard("en", false, KeyboardHarness.metrics()));

    private Bitmap drawn() {
        Bitmap b = Bitmap.createBitmap(kb.view.getWidth(), kb.view.getHeight(), Bitmap.Config.ARGB_8888);
        kb.view.draw(new Canvas(b));
        return b;
    }

    /** Colour of the view's letter-key background in the given state, near the top middle of a key. */
    private int background(int[] state, Key k) throws Exception {
        Field f = KeyboardViewBase.class.getDeclaredField("normalKeyBackground");
        f.setAccessible(true);
        Drawable bg = (Drawable) f.get(kb.view);
        Bitmap b = Bitmap.createBitmap((int) k.width, (int) k.height, Bitmap.Config.ARGB_8888);
        bg.setState(state);
        bg.setBounds(0, 0, (int) k.width, (int) k.height);
        bg.draw(new Canvas(b));
        return b.getPixel((int) k.width / 2, 4);
    }

    private static int topMiddle(Bitmap b, Key k) {
        return b.getPixel((int) (k.x + k.width / 2), (int) k.y + 5);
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
        Bitmap pressed = drawn();
        assertEquals(down, topMiddle(pressed, q));
        assertEquals(up, topMiddle(pressed, w));
        kb.up(q);
        assertEquals(up, topMiddle(drawn(), q));
        assertEquals("q", kb.typed.toString());
    }

    @Test
    public void layoutChangesAreRedrawnOnTheView() {
        Key comma = kb.key(",");
        Bitmap before = drawn();
        EditorInfo email = new EditorInfo();
        email.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        latin.applyEditorInfo(kb.view.getResources(), email);
        Bitmap after = drawn();
        assertFalse("the comma key now shows @", Bitmap.createBitmap(before, (int) comma.x, (int) comma.y, (int) comma.width, (int) comma.height)
                .sameAs(Bitmap.createBitmap(after, (int) comma.x, (int) comma.y, (int) comma.width, (int) comma.height)));
        kb.tap(comma);
        assertEquals("@", kb.typed.toString());
    }

    @Test
    public void holdingAKeyOpensItsPopupKeyboardAndTheLiftTypesTheChosenCharacter() {
        Key e = kb.key("e");
        kb.view.setShowSubKeys(true);
        kb.down(e);
        kb.idle(1000);
        assertTrue(kb.view.isMiniKeyboardShown());
        assertNotNull(shown(MiniKeyboardView.class));
        kb.touch(MotionEvent.ACTION_MOVE, e.x + e.width, e.y + e.height / 2);
        kb.touch(MotionEvent.ACTION_UP, e.x + e.width, e.y + e.height / 2);
        kb.idle(100);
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
        kb.idle(50);
        PreviewView preview = shown(PreviewView.class);
        assertNotNull(preview);
        assertEquals("t", preview.getText().toString());
        assertTrue(preview.getBottom() <= t.y + t.height / 2);
        assertTrue(preview.getLeft() < t.x + t.width / 2 && preview.getRight() > t.x + t.width / 2);
        kb.up(t);
        kb.idle(500);
        assertEquals(null, shown(PreviewView.class));
    }

    @Test
    public void holdingDeleteRepeatsIt() {
        Key delete = kb.key(-5);
        kb.down(delete);
        kb.idle(1000);
        kb.up(delete);
        String events = kb.events.toString();
        assertTrue(events, events.split("key -5;", -1).length - 1 >= 3);
        kb.tap(delete);
        kb.idle(1000);
        assertEquals(events + "key -5;", kb.events.toString());
    }

    @Test
    public void moreSuggestionsPanelSendsThePickedWord() {
        kb.view.showSuggestions(Arrays.<CharSequence>asList("ሰላም", "ሰላምታ", "ሰላማዊ", "ሰላሳ"));
        kb.idle(300);
        MiniKeyboardView panel = shown(MiniKeyboardView.class);
        assertNotNull(panel);
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, panel.getHeight() / 2f, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 30, panel.getHeight() / 2f, 0));
        kb.idle(300);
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
        kb.idle(100);
        assertTrue(kb.events.toString(), kb.events.toString().endsWith("right;"));
    }
}
