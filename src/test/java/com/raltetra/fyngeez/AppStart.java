/*
 * Runs the app end to end under Robolectric and prints what happens rather than asserting. It
 * finds the launcher activity through the package's launch intent and screenshots it, then
 * attaches the keyboard service to a plain EditText in a second activity and types on it through
 * touch events. The order of setup matters: the service is created and bound with startInput
 * before onStartInputView, and only then is its input view moved under the field, laid out and
 * idled so key positions are valid for tapping. The main looper is idled after every step so work
 * the views post has run before the next one.
 */
package com.raltetra.fyngeez;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.raltetra.fyngeez.ui.FGKeyboardView;
import com.raltetra.fyngeez.ui.Key;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays the Android host. It creates the application from the manifest, opens the launcher
 * activity, binds the keyboard service Softkeyboard to a text field as the input method manager would, taps keys on
 * the keyboard view, prints what the field holds and writes screenshots to target/screens/.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w392dp-h850dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class name is read from the manifest at run time, so the cast can't be
        // checked when compiling.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        idle();
        System.out.println("Launcher activity: " + launcher.getName());
        screenshot(home.getWindow().getDecorView(), "launcher.png");

        // A bare Activity hosts the field, so the keyboard types into a plain editor with no app
        // logic around it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(host);
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        // onCreateInputConnection fills info with the field's input type and options; packageName
        // and fieldId are added afterwards because the field itself does not set them.
        InputConnection connection = field.onCreateInputConnection(info);
        info.packageName = host.getPackageName();
        info.fieldId = field.getId();

        Softkeyboard ime = Robolectric.buildService(Softkeyboard.class).create().get();
        // startInput is delivered through this interface object, the same path a bind from the
        // input method manager takes.
        InputMethodService.InputMethodImpl binding = (InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface();
        // What showing the input method's window does: the input view is created, set and started for the field.
        // Robolectric can't give the service a window of its own, so the view is shown in the field's window.
        View input = ime.onCreateInputView();
        ime.setInputView(input);
        binding.startInput(connection, info);
        ime.onStartInputView(info, false);
        ((ViewGroup) input.getParent()).removeView(input);
        LinearLayout screen = new LinearLayout(host);
        screen.setOrientation(LinearLayout.VERTICAL);
        host.setContentView(screen);
        // Weight 1 with height 0 lets the field take all the space left above the keyboard view,
        // which keeps its own height (-1 is MATCH_PARENT, -2 is WRAP_CONTENT).
        screen.addView(field, new LinearLayout.LayoutParams(-1, 0, 1));
        screen.addView(input, new LinearLayout.LayoutParams(-1, -2));
        idle();

        View root = host.getWindow().getDecorView();

        FGKeyboardView keyboard = root.findViewById(R.id.keyboard);
        StringBuilder pressed = new StringBuilder();
        // Each label must match a key label on the layout shown exactly; findKey throws when one
        // is missing, which ends the run.
        for (String label : new String[]{"ሰ", "ለ", "ላ", "መ", "ም"}) {
            tap(keyboard, findKey(keyboard.getKeyboard().getKeys(), label));
            pressed.append(label).append(' ');
        }
        // Space is found by its character code 32 rather than by a label.
        tap(keyboard, findKey(keyboard.getKeyboard().getKeys(), 32));
        System.out.println("Keys pressed: " + pressed + "+ space");
        System.out.println("Field text: \"" + field.getText() + "\"");
        screenshot(root, "keyboard.png");
    }

    private static Key findKey(Key[] keys, String label) {
        for (Key key : keys) {
            // Calling equals on the given label copes with keys whose label is null.
            if (label.equals(key.label)) return key;
        }
        throw new IllegalStateException("no key " + label);
    }

    private static Key findKey(Key[] keys, int code) {
        for (Key key : keys) {
            if (key.code == code) return key;
        }
        throw new IllegalStateException("no key " + code);
    }

    private static void tap(View view, Key key) {
        // The tap lands in the key's centre so it stays inside the key; a key at x 100 with width
        // 60 is tapped at x 130.
        float x = key.x + key.width / 2, y = key.y + key.height / 2;
        long t = SystemClock.uptimeMillis();
        // Down and up share a down time and are 50 ms apart, a short press; the looper is idled
        // after each so whatever the keyboard posts on down runs before the up.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void screenshot(View view, String name) throws Exception {
        // A view that has never been laid out has zero width and createBitmap rejects a zero size,
        // so it is first measured and laid out to the full display.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless and ignores the quality value, so 100 only fills the parameter.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screens/" + name + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }
}
