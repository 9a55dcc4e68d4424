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
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.raltetra.fyngeez.ui.FGKeyboardView;
import com.raltetra.fyngeez.ui.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictProbeTest {
    @Test
    public void probe() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("selected_languages", "en").commit();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        Softkeyboard ime = Robolectric.buildService(Softkeyboard.class).create().get();
        InputMethodService.InputMethodImpl binding = (InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface();
        View input = ime.onCreateInputView();
        ime.setInputView(input);
        binding.startInput(connection, info);
        ime.onStartInputView(info, false);
        idle();
        View root = input.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        idle();
        FGKeyboardView keyboard = root.findViewById(R.id.keyboard);
        System.out.println("lang " + ((LanguageConfig) get(ime, "languageSwitcher")).getInputLanguage() + " dict " + ((Suggest) get(ime, "dictionary")));
        for (int i = 0; i < 50 && (((Suggest) get(ime, "dictionary")) == null || !((Suggest) get(ime, "dictionary")).isValidWord("hello")); i++) { Thread.sleep(100); idle(); }
        System.out.println("dict " + ((Suggest) get(ime, "dictionary")) + " valid " + (((Suggest) get(ime, "dictionary")) != null && ((Suggest) get(ime, "dictionary")).isValidWord("hello")));
        Key[] keys = keyboard.getKeyboard().getKeys();
        StringBuilder sb = new StringBuilder();
        for (Key k : keys) sb.append(k.code).append(':').append(k.label).append(' ');
        System.out.println(sb);
        for (char c : "hel".toCharArray()) tap(keyboard, find(keys, c));
        CandidateView cv = root.findViewById(R.id.candidates);
        for (int i = 0; i < 50 && cv.getSuggestions().isEmpty(); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60)); }
        System.out.println("field " + field.getText() + " sugg " + cv.getSuggestions());
        tap(keyboard, find(keys, 'p'));
        tap(keyboard, find(keys, 32));
        for (int i = 0; i < 20; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60)); }
        System.out.println("field " + field.getText() + " sugg " + cv.getSuggestions());
        for (char c : "helo".toCharArray()) tap(keyboard, find(keys, c));
        for (int i = 0; i < 20; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60)); }
        System.out.println("field " + field.getText() + " sugg " + cv.getSuggestions());
        tap(keyboard, find(keys, 32));
        for (int i = 0; i < 20; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60)); }
        System.out.println("field " + field.getText() + " sugg " + cv.getSuggestions());
        for (char c : "qzx".toCharArray()) tap(keyboard, find(keys, c));
        tap(keyboard, find(keys, 32));
        for (int i = 0; i < 20; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60)); }
        System.out.println("field " + field.getText() + " sugg " + cv.getSuggestions() + " hint " + cv.isShowingAddToDictionaryHint());
    }

    static Key find(Key[] keys, int code) {
        for (Key k : keys) if (k.getCode() == code) return k;
        throw new IllegalStateException("no key " + code);
    }

    static void tap(View view, Key key) {
        float x = key.x + key.width / 2, y = key.y + key.height / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static Object get(Object o, String name) throws Exception {
        java.lang.reflect.Field f = EthiopicIME.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
