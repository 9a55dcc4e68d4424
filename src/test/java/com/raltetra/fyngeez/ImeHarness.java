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
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.raltetra.fyngeez.ui.FGKeyboardView;
import com.raltetra.fyngeez.utils.BackgroundExecutor;
import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.ui.KeyboardLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the keyboard service the way the system does: the service is created, its input view
 * made and attached, and an EditText's connection handed over through the InputMethod interface
 * before the input view starts. Keys are touched on the keyboard view itself.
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
        focus(inputType, null);
    }

    void focus(int inputType, String privateImeOptions) {
        if (field != null) {
            ime.onFinishInputView(true);
        }
        field = new EditText(activity);
        field.setInputType(inputType);
        field.setPrivateImeOptions(privateImeOptions);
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
        settle();
    }

    KeyboardLayout keyboard() {
        return keyboardView().getKeyboard();
    }

    FGKeyboardView keyboardView() {
        return inputView.findViewById(R.id.keyboard);
    }

    CandidateView stripView() {
        return inputView.findViewById(R.id.candidates);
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
                settle();
                return this;
            }
        }
        fail("no key " + code + " on " + keyboard().getName());
        return this;
    }

    ImeHarness type(String text) {
        for (int i = 0; i < text.length(); i++) {
            press(text.charAt(i));
        }
        return this;
    }

    /** Touches the word on the candidate strip where the strip draws it, as a finger would. */
    void pick(String word) {
        CandidateView strip = stripView();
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

    /** The words on the candidate strip. */
    List<String> strip() {
        List<String> words = new ArrayList<>();
        for (CharSequence word : stripView().getSuggestions()) {
            words.add(word.toString());
        }
        return words;
    }

    boolean composing() {
        return BaseInputConnection.getComposingSpanStart(field.getText()) >= 0;
    }

    String language() {
        return PreferenceManager.getDefaultSharedPreferences(ime).getString("input_language", null);
    }

    String text() {
        return field.getText().toString();
    }

    void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the service's worker looper and its background tasks (the shift
     * label's caps-mode query) have nothing left, so their results land before the next key.
     */
    void settle() {
        ThreadPoolExecutor pool;
        try {
            Field field = BackgroundExecutor.class.getDeclaredField("executor");
            field.setAccessible(true);
            pool = (ThreadPoolExecutor) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (int quiet = 0; quiet < 3; ) {
            idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    Shadows.shadowOf(looper).idle();
                }
            }
            boolean busy = pool.getTaskCount() != pool.getCompletedTaskCount()
                    || !Shadows.shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            pause();
        }
    }

    /** Lets time pass on the main looper, running what falls due, while the worker thread runs. */
    void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; text " + text() + ", strip " + strip());
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
