/*
 * Drives the keyboard service end to end under Robolectric for tests. The constructor stores
 * preferences, builds an activity whose content is a vertical layout, creates the service, moves
 * its input view into that layout and focuses a first field. Each focus call ends the previous
 * field's input view, connects a new EditText to the service through a wrapper that records
 * key-down codes, and starts the input view. The touch helpers press keys at their centres and tap
 * the candidate strip. After each step, settle() drains the main looper, every other live looper
 * and the background executor, so results land before the next assertion.
 */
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.raltetra.fyngeez.ui.FGKeyboardView;
import com.raltetra.fyngeez.utils.BackgroundExecutor;
import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.ui.KeyboardLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Starts the keyboard service the way the system does: the service is created, its input view
 * made and attached, and an EditText's connection handed over through the InputMethod interface
 * before the input view starts. The service's own window cannot be shown under Robolectric, so its
 * input view is put under the field, in the activity's window. Keys are touched on the keyboard
 * view itself.
 */
public final class ImeHarness {
    public final Activity activity;
    /**
     * Replaced on every focus call. text() and composing() always read the current field.
     */
    public EditText field;
    public final Softkeyboard ime;
    /**
     * Filled by the field's onCreateInputConnection in focus, then given the activity's package
     * name before the service sees it.
     */
    public EditorInfo info;
    public final View inputView;
    /** The key codes the service sent through the field's connection as key events (key downs). */
    public final List<Integer> keysSent = new ArrayList<>();
    /**
     * The activity's content view. The current field sits at index 0, above the service's input
     * view.
     */
    private final LinearLayout screen;

    /** prefs: key/value pairs; Boolean values are stored as booleans, the rest as strings. */
    public ImeHarness(int inputType, Object... prefs) {
        // A fixed frame delay keeps the frame clock from jumping past the long-press timeout
        // inside a short wait, which would turn a tap into a long press.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        // Arguments are read in pairs: prefs[i] is the key and prefs[i+1] the value. An odd count
        // indexes past the end. A value that is neither Boolean nor String fails at the cast. For
        // example, ("doublespace_enabled", true) stores a boolean, and ("input_language", "am")
        // stores a string.
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1] instanceof Boolean) {
                editor.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
            } else {
                editor.putString((String) prefs[i], (String) prefs[i + 1]);
            }
        }
        // commit writes synchronously, so the values are stored before the activity and the
        // service are created.
        editor.commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(screen);
        // create() runs the service's onCreate. The input view is then made by hand, as the system
        // would when it first needs one.
        ime = Robolectric.buildService(Softkeyboard.class).create().get();
        inputView = ime.onCreateInputView();
        // After setInputView the view has a parent in the service's own window. It is taken out of
        // that parent because a view can belong to only one parent, and it cannot be added to the
        // screen otherwise.
        ime.setInputView(inputView);
        ((ViewGroup) inputView.getParent()).removeView(inputView);
        screen.addView(inputView);
        focus(inputType);
    }

    /** Focuses a new field of this type: its connection and EditorInfo go to the service. */
    public void focus(int inputType) {
        focus(inputType, null);
    }

    public void focus(int inputType, String privateImeOptions) {
        // On the first call field is null. On later calls the old input view is finished and the
        // old field removed, so only one EditText is ever on screen.
        if (field != null) {
            ime.onFinishInputView(true);
            screen.removeView(field);
        }
        field = new EditText(activity);
        field.setInputType(inputType);
        field.setPrivateImeOptions(privateImeOptions);
        // Index 0 puts the field above the keyboard view, as the class doc describes.
        screen.addView(field, 0);
        field.requestFocus();
        // Key events from the service reach only a window that has focus.
        ShadowViewRootImpl root = Shadow.extract(field.getRootView().getViewRootImpl());
        root.callWindowFocusChanged(true);
        info = new EditorInfo();
        // The wrapper passes every call through to the field's connection and watches only
        // sendKeyEvent. It records only downs, so a down/up pair adds one entry to keysSent.
        InputConnection ic = new InputConnectionWrapper(field.onCreateInputConnection(info), true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    keysSent.add(event.getKeyCode());
                }
                return super.sendKeyEvent(event);
            }
        };
        info.packageName = activity.getPackageName();
        // The order follows the system: startInput hands over the connection and EditorInfo, then
        // onStartInputView starts the view for a new field (restarting is false). settle lets the
        // work both calls post finish.
        ime.onCreateInputMethodInterface().startInput(ic, info);
        ime.onStartInputView(info, false);
        settle();
    }

    public KeyboardLayout keyboard() {
        return keyboardView().getKeyboard();
    }

    public FGKeyboardView keyboardView() {
        return inputView.findViewById(R.id.keyboard);
    }

    public CandidateView stripView() {
        return inputView.findViewById(R.id.candidates);
    }

    /** Touches the key with this code on the keyboard view: down, then up 60 ms later. */
    public ImeHarness press(int code) {
        // The key is looked up once, so both events land at the same point. A 60 ms hold stays
        // well under a long press, so the touch is a tap.
        Key key = key(keyboardView(), code);
        touch(keyboardView(), MotionEvent.ACTION_DOWN, key);
        idle(60);
        touch(keyboardView(), MotionEvent.ACTION_UP, key);
        settle();
        return this;
    }

    /** The key with this code (or its capital) on the view's keyboard. */
    public static Key key(FGKeyboardView view, int code) {
        for (Key key : view.getKeyboard().getKeys()) {
            // Null entries in the key list are skipped. The upper-case comparison lets a
            // lower-case character find a key coded as its capital: 'a' (97) also matches a key
            // coded 'A' (65). The first match in key order wins.
            if (key != null && (key.getCode() == code || key.getCode() == Character.toUpperCase(code))) {
                return key;
            }
        }
        throw new AssertionError("no key " + code + " on " + view.getKeyboard().getName());
    }

    /** A finger event at the key's centre. */
    public static void touch(View view, int action, Key key) {
        touch(view, action, key.x + key.width / 2, key.y + key.height / 2);
    }

    public static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, and the meta state is 0.
        // dispatchTouchEvent delivers the event synchronously to the view.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    public ImeHarness type(String text) {
        for (int i = 0; i < text.length(); i++) {
            // Each character gets its own down, up and settle, so one key's effects are complete
            // before the next key.
            press(text.charAt(i));
        }
        return this;
    }

    /** Types the text, then lets the suggestion lookup (100 ms after the last key) run. */
    public ImeHarness typeAndWait(String text) {
        type(text);
        // 300 ms of looper time comfortably passes the lookup delay. settle then lets the worker's
        // lookup and its posted results finish.
        idle(300);
        settle();
        return this;
    }

    /** Touches the word on the candidate strip where the strip draws it, as a finger would. */
    public void pick(String word) {
        CandidateView strip = stripView();
        // A one-element array so the anonymous Canvas can write the x it finds. A value still
        // negative afterwards means the word was never drawn.
        float[] centre = {-1};
        // Only this drawText overload is watched, and nothing is actually drawn. If the word is
        // drawn more than once, the last x wins.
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
        tapStrip(centre[0]);
    }

    /** A finger on the strip at x; the strip places its words while drawing, as between two frames. */
    public void tapStrip(float x) {
        CandidateView strip = stripView();
        // Half the strip's height. This depends on the strip having been laid out in the
        // activity's window.
        float y = strip.getHeight() / 2f;
        touch(strip, MotionEvent.ACTION_DOWN, x, y);
        // Without this draw between down and up, the up would arrive before the strip had placed
        // its words for this touch.
        strip.draw(new Canvas());
        touch(strip, MotionEvent.ACTION_UP, x, y);
        // Lets the looper clock move on, so work the strip posts on the up (such as committing the
        // word) can run.
        idle(100);
    }

    /** The words on the candidate strip. */
    public List<String> strip() {
        List<String> words = new ArrayList<>();
        for (CharSequence word : stripView().getSuggestions()) {
            words.add(word.toString());
        }
        return words;
    }

    public boolean composing() {
        // getComposingSpanStart returns -1 when the text has no composing span, so this is true
        // only while a word is being composed.
        return BaseInputConnection.getComposingSpanStart(field.getText()) >= 0;
    }

    public String language() {
        // Read from the service's default preferences. This is null if no language was ever
        // stored.
        return PreferenceManager.getDefaultSharedPreferences(ime).getString("input_language", null);
    }

    public String text() {
        return field.getText().toString();
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what falls due on the main looper while its clock moves on by ms. */
    public static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper until the service's worker looper and its background tasks (the shift
     * label's caps-mode query) have nothing left, so their results land before the next key.
     */
    public static void settle() {
        ThreadPoolExecutor pool;
        try {
            // The executor is a private static field, read by reflection to get its task counts.
            // Any reflection failure becomes a test failure.
            Field field = BackgroundExecutor.class.getDeclaredField("executor");
            field.setAccessible(true);
            pool = (ThreadPoolExecutor) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The loop ends only after three quiet rounds in a row. One round can start new work, such
        // as a worker result posting back to the main looper, so a single quiet round proves
        // nothing.
        for (int quiet = 0; quiet < 3; ) {
            idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers whose threads have ended are skipped, since nothing can run on them.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    Shadows.shadowOf(looper).idle();
                }
            }
            // ThreadPoolExecutor's task counts are approximate. Equal counts mean no task is
            // queued or running as far as the pool can tell.
            boolean busy = pool.getTaskCount() != pool.getCompletedTaskCount()
                    || !Shadows.shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            // A real 1 ms sleep gives the pool's threads and worker threads time to run between
            // rounds, since looper idling does not advance them.
            pause();
        }
    }

    /** Lets time pass on the main looper, running what falls due, while the worker thread runs. */
    public void await(String what, BooleanSupplier condition) {
        // The message is built only on timeout. It then adds the field's text and the strip's
        // words to the failure.
        await(condition, () -> what + "; text " + text() + ", strip " + strip());
    }

    /** The same without a keyboard, for the jobs that run on their own threads; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        await(condition, () -> what);
    }

    private static void await(BooleanSupplier condition, Supplier<String> what) {
        // The deadline is in wall time, not looper time. Each round advances the looper clock by
        // 50 ms and then settles.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so a condition that is already true returns
        // at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what.get());
            }
            idle(50);
            settle();
        }
    }

    private static void pause() {
        try {
            // An interrupt while sleeping is turned into a test failure.
            Thread.sleep(1);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
