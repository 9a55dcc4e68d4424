/*
 * Hosts an FGKeyboardView in a Robolectric activity, themed like the input view, and registers
 * itself as the view's key listener. show() sets a layout, measures the view at 320 px wide with a
 * free height, lays it out and idles. tap() presses, idles and releases through ImeHarness. The
 * listener methods turn key codes and committed text into the typed buffer and log every event in
 * events. Painted is a Canvas that records the rectangles filled and the texts drawn, shifted by
 * the canvas translation, so that tests can ask which colour or text lies on a key.
 */
package com.raltetra.fyngeez.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.ImeHarness;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.utils.PointBuffer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A bare keyboard view, without the input method service: themed like the input view, inside a
 * window, with a key listener that records what the input method would receive. For the layouts
 * and view behaviour the service does not reach; taps and touches are ImeHarness's.
 */
public class KeyboardHarness implements KeyboardViewBase.GeezKeyListener {
    /**
     * Positive key codes appended as code points, plus committed text; callers clear it with
     * setLength(0).
     */
    public final StringBuilder typed = new StringBuilder();
    /**
     * A log of every callback in order, as "key N;", "text X;", "entered X;", "data X;", "right;"
     * or "left;".
     */
    public final StringBuilder events = new StringBuilder();
    /**
     * Field initialisers run before the constructor body, so the activity exists when the view is
     * put into it.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FGKeyboardView view;

    public KeyboardHarness() {
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1)); // as in ImeHarness: taps stay taps
        // a touch screen that tells fingers apart, as phones have
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
        // The theme wrapper gives the view the attributes the input view's style defines.
        view = new FGKeyboardView(new ContextThemeWrapper(activity, R.style.Base_Theme_fyn));
        activity.setContentView(view);
        view.setOnGeezKeyListener(this);
    }

    /** Metrics as InputViewManager makes them, for the 320 px wide test screen. */
    public static KeyboardMetrics metrics() {
        // The width matches the 320 px that show measures the view with.
        return new KeyboardMetrics(320, 300, FynGeezApp.getInstance().getSkin());
    }

    public KeyboardLayout show(KeyboardLayout layout) {
        view.setKeyBoard(layout);
        // EXACTLY fixes the width, and UNSPECIFIED lets the view choose its height from the
        // layout's rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laying out at the origin makes key coordinates equal view coordinates, which the touch
        // helpers and centre checks rely on.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        ImeHarness.idle();
        return layout;
    }

    public Key key(String label) {
        for (Key k : view.getKeyboard().getKeys()) {
            // label.equals is called on the argument, so keys with a null label are skipped rather
            // than failing.
            if (label.equals(k.label)) return k;
        }
        throw new AssertionError("no key " + label);
    }

    public Key key(int code) {
        return ImeHarness.key(view, code);
    }

    public void touch(int action, float x, float y) {
        ImeHarness.touch(view, action, x, y);
    }

    public void down(Key k) {
        ImeHarness.touch(view, MotionEvent.ACTION_DOWN, k);
    }

    public void up(Key k) {
        ImeHarness.touch(view, MotionEvent.ACTION_UP, k);
        ImeHarness.idle();
    }

    public void tap(Key k) {
        down(k);
        // The key stays down while the looper advances by idle(20), before it is released.
        ImeHarness.idle(20);
        up(k);
    }

    public void tap(String label) {
        tap(key(label));
    }

    /**
     * What the keyboard view paints, caught on a canvas that takes the direct (hardware) drawing
     * path, so that no native graphics library is needed: the shapes filled and the texts drawn.
     */
    public static Painted paint(FGKeyboardView keyboard) {
        Painted canvas = new Painted(keyboard);
        // onDraw is called directly, so only the keyboard's own drawing is captured.
        keyboard.onDraw(canvas);
        return canvas;
    }

    public static class Painted extends Canvas {
        /**
         * fills and fillColours are parallel lists; entry i of each describes the same shape.
         */
        private final List<RectF> fills = new ArrayList<>();
        private final List<Integer> fillColours = new ArrayList<>();
        /**
         * Every drawn text is appended here; entry i of textAt holds its x, its y and the buffer
         * length after it, which marks where it ends.
         */
        private final StringBuilder texts = new StringBuilder();
        private final List<float[]> textAt = new ArrayList<>();
        /**
         * The sum of all translate calls, added to each recorded shape and text so they are stored
         * in view coordinates.
         */
        private float dx, dy;

        public Painted(View view) {
            // Bitmap.createBitmap rejects a zero width or height, so a view that is not laid out
            // still gets a 1 by 1 bitmap.
            super(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        }

        /** The fill colours of all the shapes drawn. */
        public Set<Integer> colours() {
            return new HashSet<>(fillColours);
        }

        /** The colour of the last shape drawn over the point, 0 where none is. */
        public int colourAt(float x, float y) {
            // Scanning from the newest shape backwards returns the one painted on top.
            for (int i = fills.size() - 1; i >= 0; i--) {
                if (fills.get(i).contains(x, y)) return fillColours.get(i);
            }
            return 0;
        }

        /** The texts drawn with their anchor on the key, in drawing order. */
        public String textOn(Key k) {
            StringBuilder on = new StringBuilder();
            // Each text spans from the previous entry's end to its own: with "A" then "BC" the
            // ends are 1 and 3, and if both anchors lie on the key the result is "A|BC|".
            for (int i = 0, start = 0; i < textAt.size(); i++) {
                float[] at = textAt.get(i);
                int end = (int) at[2];
                // The bounds are inclusive, so an anchor on the key's edge counts as on the key.
                if (at[0] >= k.x && at[0] <= k.x + k.width && at[1] >= k.y && at[1] <= k.y + k.height) {
                    on.append(texts, start, end).append('|');
                }
                start = end;
            }
            return on.toString();
        }

        /**
         * Returning true lets the view take its hardware drawing branch, which this canvas can
         * record.
         */
        @Override public boolean isHardwareAccelerated() { return true; }

        @Override public void translate(float x, float y) {
            dx += x;
            dy += y;
            super.translate(x, y);
        }

        private void fill(RectF rect, Paint paint) {
            // The rectangle is copied before the offset, so a RectF the view reuses is left
            // unchanged.
            RectF r = new RectF(rect);
            r.offset(dx, dy);
            fills.add(r);
            fillColours.add(paint.getColor());
        }

        private void text(CharSequence text, float x, float y) {
            texts.append(text);
            textAt.add(new float[]{x + dx, y + dy, texts.length()});
        }

        /**
         * Only these overloads are recorded; any other drawing call goes to the bitmap alone and
         * is not captured.
         */
        @Override public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) { fill(rect, paint); }
        @Override public void drawRoundRect(float l, float t, float r, float b, float rx, float ry, Paint paint) { fill(new RectF(l, t, r, b), paint); }
        @Override public void drawRect(Rect rect, Paint paint) { fill(new RectF(rect), paint); }
        @Override public void drawRect(RectF rect, Paint paint) { fill(rect, paint); }
        @Override public void drawRect(float l, float t, float r, float b, Paint paint) { fill(new RectF(l, t, r, b), paint); }
        @Override public void drawText(String text, float x, float y, Paint paint) { text(text, x, y); }
        /**
         * The slice actually drawn is what gets recorded, not the whole string.
         */
        @Override public void drawText(String text, int start, int end, float x, float y, Paint paint) { text(text.substring(start, end), x, y); }
    }

    @Override public void onSwipeMove(int code, int[] codes, int x, int y, boolean repeated) {
        events.append("key ").append(code).append(';');
        // Negative control codes such as -1 are only logged; a positive code such as 10 becomes
        // the character "\n".
        if (code > 0) typed.appendCodePoint(code);
    }
    @Override public void onTextCommit(CharSequence text) {
        events.append("text ").append(text).append(';');
        typed.append(text);
    }
    /**
     * Entered text is logged but not added to typed, so assertions on typed see only keys and
     * commits.
     */
    @Override public void onTextEntered(CharSequence text) { events.append("entered ").append(text).append(';'); }
    @Override public void onKeyHold(int code) { }
    @Override public void onCancel() { }
    @Override public void onGestureEvent(PointBuffer pointBuffer, long time) { }
    @Override public void onKeyDown2(int code) { }
    @Override public void onKeyData(String label, String text) { events.append("data ").append(text).append(';'); }
    @Override public void onSwipeRight() { events.append("right;"); }
    @Override public void onKeyUp2(int code) { }
    @Override public void onGestureEnd(PointBuffer pointBuffer) { }
    @Override public void onSwipeLeft() { events.append("left;"); }
    @Override public void onCloseKeyboard() { }
}
