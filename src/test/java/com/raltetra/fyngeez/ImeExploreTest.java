package com.raltetra.fyngeez;

import android.text.InputType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeExploreTest {
    static void p(String s) { System.out.println("### " + s); }
    @Test
    public void explore() {
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, "selected_languages", "am,en", "input_language", "am", "doublespace_enabled", true);
        h.press(0x1208); p("text=[" + h.text() + "]");
        h.press(0x1209); p("text=[" + h.text() + "]");
        h.press(0x1218); h.press(0x121D); p("text=[" + h.text() + "]");
        h.press(' '); h.press(' '); p("text=[" + h.text() + "]");
        h.press(-6);
        p("kbd=" + h.keyboard().getName());
        h.press(-1); p("shifted=" + h.keyboardView().isShifted());
        h.press(-1); p("shifted=" + h.keyboardView().isShifted());
        h.press('a'); h.press('b'); p("text=[" + h.text() + "]");
        h.press(-1); p("shifted=" + h.keyboardView().isShifted());
        h.press('c'); p("text=[" + h.text() + "]");
        h.press(-1); p("shifted=" + h.keyboardView().isShifted());
        h.press('d'); p("text=[" + h.text() + "] shifted=" + h.keyboardView().isShifted());
        try { h.await("unshift", () -> !h.keyboardView().isShifted()); } catch (Throwable t) { p("" + t); }
        h.press('e'); p("text=[" + h.text() + "]");
        h.press(-5); h.press(-5); p("text=[" + h.text() + "]");
    }
}
