package com.raltetra.fyngeez;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.raltetra.fyngeez.ui.FGKeyboardView;
import com.raltetra.fyngeez.ui.Key;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The keyboard service bound to a text field as the input method manager binds it, for the
 * dictionary and suggestion tests: keys are tapped on the real keyboard view.
 */
final class ImeRig {
    final EditText field;
    final Softkeyboard ime;
    final View root;
    final FGKeyboardView keyboard;
    final CandidateView candidates;

    /** languages: the selected_languages setting, e.g. "en". */
    ImeRig(String languages) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("selected_languages", languages).commit();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        info.inputType = field.getInputType();
        ime = Robolectric.buildService(Softkeyboard.class).create().get();
        View input = ime.onCreateInputView();
        ime.setInputView(input);
        ((InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface())
                .startInput(field.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        root = input.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        idle(100);
        keyboard = root.findViewById(R.id.keyboard);
        candidates = root.findViewById(R.id.candidates);
    }

    /** Taps the keys of the text on the keyboard view (' ' is the space key). */
    void type(String text) {
        for (char c : text.toCharArray()) {
            tap(keyboard, key(c));
        }
        idle(300);
    }

    Key key(int code) {
        for (Key k : keyboard.getKeyboard().getKeys()) {
            if (k.getCode() == code) {
                return k;
            }
        }
        throw new AssertionError("no key " + code);
    }

    static void tap(View view, Key key) {
        float x = key.x + key.width / 2, y = key.y + key.height / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(0);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    String strip() {
        return String.valueOf(candidates.getSuggestions());
    }

    /** Runs the main looper (clock included) until the condition holds; fails after 10 s. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what is due on the main looper, advancing its clock by ms; waits a little for worker threads. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        if (ms > 0) {
            try {
                Thread.sleep(Math.min(ms, 50));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
