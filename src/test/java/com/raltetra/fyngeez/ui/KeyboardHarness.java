package com.raltetra.fyngeez.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.utils.PointBuffer;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The keyboard view as the input method shows it (themed like the input view, inside a window),
 * with a key listener that records what the input method would receive.
 */
public class KeyboardHarness implements KeyboardViewBase.GeezKeyListener {
    public final StringBuilder typed = new StringBuilder();
    public final StringBuilder events = new StringBuilder();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FGKeyboardView view;

    public KeyboardHarness() {
        // a touch screen that tells fingers apart, as phones have
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
        view = new FGKeyboardView(new ContextThemeWrapper(activity, R.style.Base_Theme_fyn));
        activity.setContentView(view);
        view.setOnGeezKeyListener(this);
    }

    /** Metrics as InputViewManager makes them, for the 320 px wide test screen. */
    public static KeyboardMetrics metrics() {
        return new KeyboardMetrics(320, 300, FynGeezApp.getInstance().getSkin());
    }

    public KeyboardLayout show(KeyboardLayout layout) {
        view.setKeyBoard(layout);
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        idle(0);
        return layout;
    }

    public Key key(String label) {
        for (Key k : view.getKeyboard().getKeys()) {
            if (label.equals(k.label)) return k;
        }
        throw new AssertionError("no key " + label);
    }

    public Key key(int code) {
        for (Key k : view.getKeyboard().getKeys()) {
            if (k.getCode() == code) return k;
        }
        throw new AssertionError("no key with code " + code);
    }

    public void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    public void down(Key k) {
        touch(MotionEvent.ACTION_DOWN, k.x + k.width / 2, k.y + k.height / 2);
    }

    public void up(Key k) {
        touch(MotionEvent.ACTION_UP, k.x + k.width / 2, k.y + k.height / 2);
        idle(0);
    }

    public void tap(Key k) {
        down(k);
        idle(20);
        up(k);
    }

    public void tap(String label) {
        tap(key(label));
    }

    public void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Override public void onSwipeMove(int code, int[] codes, int x, int y, boolean repeated) {
        events.append("key ").append(code).append(';');
        if (code > 0) typed.appendCodePoint(code);
    }
    @Override public void onTextCommit(CharSequence text) {
        events.append("text ").append(text).append(';');
        typed.append(text);
    }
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
