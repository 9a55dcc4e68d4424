package com.raltetra.fyngeez.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.layout.LatinLayoutKeyboard;
import com.raltetra.fyngeez.utils.PointBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class KeyboardViewTest {

    static class Recorder implements KeyboardViewBase.GeezKeyListener {
        final List<String> events = new ArrayList<>();
        public void onCancel() { events.add("cancel"); }
        public void onGestureEvent(PointBuffer b, long t) { events.add("gesture"); }
        public void onKeyDown2(int c) { events.add("down2 " + c); }
        public void onKeyData(String l, String t) { events.add("data " + l + " " + t); }
        public void onSwipeRight() { events.add("right"); }
        public void onTextEntered(CharSequence t) { events.add("entered " + t); }
        public void onKeyUp2(int c) { events.add("up2 " + c); }
        public void onKeyHold(int c) { events.add("hold " + c); }
        public void onSwipeMove(int c, int[] cs, int x, int y, boolean r) { events.add("key " + c); }
        public void onGestureEnd(PointBuffer b) { events.add("gestureEnd"); }
        public void onTextCommit(CharSequence t) { events.add("text " + t); }
        public void onSwipeLeft() { events.add("left"); }
        public void onCloseKeyboard() { events.add("close"); }
    }

    @Test
    public void explore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FGKeyboardView view = new FGKeyboardView(new ContextThemeWrapper(activity, R.style.Base_Theme_fyn));
        activity.setContentView(view);
        Recorder rec = new Recorder();
        view.setOnGeezKeyListener(rec);
        KeyboardMetrics m = new KeyboardMetrics(480, 300, FynGeezApp.getInstance().getSkin());
        LatinLayoutKeyboard kl = new LatinLayoutKeyboard("en", false, m);
        view.setKeyBoard(kl);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("rows " + kl.getRows().size() + " keys " + kl.getKeys().length + " size " + view.getWidth() + "x" + view.getHeight());
        Key q = null;
        for (Key k : kl.getKeys()) { System.out.println(k.label + " " + k.code + " " + k.x + "," + k.y + " " + k.width + "x" + k.height); if ("q".equals(k.label)) q = k; }
        int x = (int) (q.x + q.width / 2), y = (int) (q.y + q.height / 2);
        long t = SystemClock.uptimeMillis();
        save(view, "/tmp/kbd0.png");
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        save(view, "/tmp/kbd1.png");
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("EVENTS " + rec.events);
        rec.events.clear();
        Key e = null;
        for (Key k : kl.getKeys()) if ("e".equals(k.label)) e = k;
        view.setPreviewEnabled(true);
        view.setShowSubKeys(true);
        x = (int) (e.x + e.width / 2); y = (int) (e.y + e.height / 2);
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        System.out.println("after down events " + rec.events + " mini " + view.isMiniKeyboardShown());
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        dump(content, "");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        System.out.println("after long events " + rec.events + " mini " + view.isMiniKeyboardShown());
        try {
            for (String f : new String[]{"miniOffsetX", "miniOffsetY", "keyHeight", "sticky", "previewPointer", "suppressTouch"}) {
                java.lang.reflect.Field fl = KeyboardViewBase.class.getDeclaredField(f); fl.setAccessible(true);
                System.out.println(f + "=" + fl.get(view));
            }
            java.lang.reflect.Field fm = KeyboardViewBase.class.getDeclaredField("miniKeyboardView"); fm.setAccessible(true);
            MiniKeyboardView mk = (MiniKeyboardView) fm.get(view);
            java.lang.reflect.Field fk = MiniKeyboardView.class.getDeclaredField("keys"); fk.setAccessible(true);
            for (Key k : (Key[]) fk.get(mk)) System.out.println(" mk " + k.label + " " + k.x + "," + k.y + " " + k.width + "x" + k.height);
            System.out.println("loc " + java.util.Arrays.toString(view.getLocationInWindow()) + " dismiss " + mk.isDismissRequested() + " layoutlistener " + (mk.getClass()));
        } catch (Exception ex) { ex.printStackTrace(System.out); }
        dump(content, "");
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 20, y - 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + 20, y - 60, 0));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after up events " + rec.events + " mini " + view.isMiniKeyboardShown());
        dump(content, "");
    }

    static void save(View v, String f) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); } catch (Exception e) { throw new RuntimeException(e); }
    }

    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof android.widget.TextView ? " text=" + ((android.widget.TextView) v).getText() : ""));
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }
}
