package com.raltetra.fyngeez.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutBuildTest {

    static KeyboardMetrics metrics() {
        return new KeyboardMetrics(480, 300, FynGeezApp.getInstance().getSkin());
    }

    void show(String name, KeyboardLayout kl) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FGKeyboardView view = new FGKeyboardView(new ContextThemeWrapper(activity, R.style.Base_Theme_fyn));
        activity.setContentView(view);
        try {
            view.setKeyBoard(kl);
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder sb = new StringBuilder(name + " type " + kl.getLayoutType() + " name " + kl.getName() + " rows " + kl.getRows().size() + "\n");
            for (KeyboardRow r : kl.getRows()) {
                sb.append("  ");
                for (Key k : r.keys) sb.append(k.label).append('/').append(k.code).append('[').append(k.popupText).append("] ");
                sb.append('\n');
            }
            System.out.println(sb);
        } catch (Throwable t) {
            System.out.println(name + " FAILED " + t);
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void explore() {
        show("LLK", new LatinLayoutKeyboard("en", false, metrics()));
        show("QL", new QwertyLayout("nb", false, metrics()));
        show("AL", new ApostropheLayout("om", false, metrics()));
        show("PL", new PhoneLayout("en", false, metrics()));
        show("GK", new GeezKeyboard("am", false, false, metrics()));
        show("GKENG", new GeezKeyboard("am", false, true, metrics()));
        show("GLK", new GeezLayoutKeyboard("am", false, metrics()));
        show("GLKti", new GeezLayoutKeyboard("ti", false, metrics()));
        show("GK2", new GeezKeyboard2("am", false, metrics()));
        show("AR", new KeyboardLayout(FynGeezApp.getInstance(), R.xml.kbd_arabic, "ar", false, metrics()));
        show("HE", new KeyboardLayout(FynGeezApp.getInstance(), R.xml.kbd_hebrew, "iw", false, metrics()));
    }
}
