package com.raltetra.fyngeez;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.raltetra.fyngeez.ui.FGKeyboardView;
import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.ui.KeyboardLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the keyboard service the way the system does: the service is created, its input view
 * made and attached, and an EditText's connection handed over through the InputMethod interface
 * before the input view starts. Keys go in through the layout's onKeyTap, which the keyboard view
 * calls when a key is released.
 */
final class ImeHarness {
    final Activity activity;
    EditText field;
    final Softkeyboard ime;
    EditorInfo info;
    final View inputView;

    /** prefs: key/value pairs; Boolean values are stored as booleans, the rest as strings. */
    ImeHarness(int inputType, Object... prefs) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1] instanceof Boolean) {
                editor.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
            } else {
                editor.putString((String) prefs[i], (String) prefs[i + 1]);
            }
        }
        editor.commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ime = Robolectric.buildService(Softkeyboard.class).create().get();
        inputView = ime.onCreateInputView();
        ime.setInputView(inputView);
        focus(inputType);
    }

    /** Focuses a new field of this type: its connection and EditorInfo go to the service. */
    void focus(int inputType) {
        if (field != null) {
            ime.onFinishInputView(true);
        }
        field = new EditText(activity);
        field.setInputType(inputType);
        activity.setContentView(field);
        field.requestFocus();
        // Key events from the service reach only a window that has focus.
        ShadowViewRootImpl root = Shadow.extract(field.getRootView().getViewRootImpl());
        root.callWindowFocusChanged(true);
        info = new EditorInfo();
        InputConnection ic = field.onCreateInputConnection(info);
        info.packageName = activity.getPackageName();
        ime.onCreateInputMethodInterface().startInput(ic, info);
        ime.onStartInputView(info, false);
        idle();
    }

    KeyboardLayout keyboard() {
        return keyboardView().getKeyboard();
    }

    FGKeyboardView keyboardView() {
        return inputView.findViewById(R.id.keyboard);
    }

    CandidateView strip() {
        return inputView.findViewById(R.id.candidates);
    }

    /**
     * Taps the key with this code (or its capital, on a shifted layout) on the current layout, as
     * the keyboard view does on release.
     */
    ImeHarness tap(int code) {
        KeyboardLayout keyboard = keyboard();
        for (Key key : keyboard.getKeys()) {
            if (key != null && (key.getCode() == code || key.getCode() == Character.toUpperCase(code))) {
                keyboard.onKeyTap(key, false, key.x, key.y, null);
                idle();
                return this;
            }
        }
        fail("no key " + code + " on " + keyboard.getName());
        return this;
    }

    /** Touches the key with this code on the keyboard view: down, then up 60 ms later. */
    ImeHarness press(int code) {
        FGKeyboardView view = keyboardView();
        if (view.getWidth() == 0) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        for (Key key : keyboard().getKeys()) {
            if (key != null && (key.getCode() == code || key.getCode() == Character.toUpperCase(code))) {
                float x = key.x + key.width / 2;
                float y = key.y + key.height / 2;
                long down = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return this;
            }
        }
        fail("no key " + code + " on " + keyboard().getName());
        return this;
    }

    ImeHarness type(String text) {
        for (int i = 0; i < text.length(); i++) {
            tap(text.charAt(i));
        }
        return this;
    }

    /** Touches the word on the candidate strip where the strip draws it, as a finger would. */
    void pick(String word) {
        CandidateView strip = strip();
        float[] centre = {-1};
        Canvas finder = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.equals(word)) {
                    centre[0] = x;
                }
            }
        };
        strip.draw(finder);
        if (centre[0] < 0) {
            fail(word + " is not on the strip " + strip.getSuggestions());
        }
        strip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, centre[0], 1, 0));
        strip.draw(finder);
        strip.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, centre[0], 1, 0));
        idle();
    }

    String text() {
        return field.getText().toString();
    }

    void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper, running what falls due, while the worker thread runs. */
    void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; text " + text() + ", strip " + strip().getSuggestions());
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(0);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
