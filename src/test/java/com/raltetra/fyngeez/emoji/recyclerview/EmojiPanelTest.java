package com.raltetra.fyngeez.emoji.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.Softkeyboard;
import com.raltetra.fyngeez.emoji.EmojiData;
import com.raltetra.fyngeez.emoji.EmojiItem;
import com.raltetra.fyngeez.emojikit.EmojiHistory;
import com.raltetra.fyngeez.emojikit.listener.EmojiClickListener;
import com.raltetra.fyngeez.emoji.rv.temp.Gif;
import com.raltetra.fyngeez.ui.SkinManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The emoji keyboard as the keyboard service hosts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w392dp-h850dp-xhdpi")
public class EmojiPanelTest {
    private EditText field;
    private Softkeyboard ime;
    private View root;

    @Before
    public void resetSingletons() {
        // both keep the first test's context otherwise
        ReflectionHelpers.setStaticField(EmojiHistory.class, "instance", null);
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
    }

    @Test
    public void tappingAnEmojiTypesItAndPutsItFirstInRecent() {
        openEmojiKeyboard();
        RecyclerView grid = emojiGrid();
        int position = 1 + 0; // after the "  Recent" header, nothing recent yet
        assertTrue(((EmojiAdapter) grid.getAdapter()).getItemViewType(0) == -100);
        String emoji = EmojiData.emojis.get(1).getText();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals(emoji, field.getText().toString());
        assertEquals(emoji, EmojiHistory.getInstance(ime).getRecent(1).get(0).getText());

        // the pager is rebuilt the next time the emoji keyboard opens: the pick leads the recent section
        ime.dispatchKey(-42, null, 0, 0);
        ime.dispatchKey(-42, null, 0, 0);
        layout();
        grid = emojiGrid();
        TextViewCell cell = new TextViewCell(grid, 1);
        assertEquals(emoji, cell.text());
    }

    private void openEmojiKeyboard() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        info.packageName = host.getPackageName();
        ime = Robolectric.buildService(Softkeyboard.class).create().get();
        InputMethodService.InputMethodImpl binding = (InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface();
        View input = ime.onCreateInputView();
        ime.setInputView(input);
        binding.startInput(field.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        idle();
        ime.showWindow(true);
        idle();
        System.out.println("attached " + input.isAttachedToWindow() + " token " + input.getWindowToken() + " frame " + ((View) input.getParent()).getVisibility());
        root = input.getRootView();
        layout();
        ime.dispatchKey(-42, null, 0, 0); // the emoji key
        layout();
    }

    private void layout() {
        idle();
        int w = root.getResources().getDisplayMetrics().widthPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        idle();
    }

    private RecyclerView emojiGrid() {
        ViewPager pager = root.findViewById(R.id.emojis_pager);
        System.out.println("root " + root + " " + root.getWidth() + "x" + root.getHeight() + " vw " + root.findViewById(R.id.emoji_vw).getHeight() + " input " + root.findViewById(R.id.input_view).getHeight() + " kb " + root.findViewById(R.id.keyboard).getHeight());
        System.out.println("pager " + pager.getWidth() + "x" + pager.getHeight() + " children " + pager.getChildCount() + " item " + pager.getCurrentItem() + " adapter " + pager.getAdapter() + " mode " + ((com.raltetra.fyngeez.layout.InputViewManager) ReflectionHelpers.getField(ime, "keyboardSwitcher")).getKeyboardMode());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            RecyclerView rv = page.findViewById(R.id.emoji_recyclerview);
            View tabs = page.findViewById(R.id.scrollView2);
            if (tabs.getVisibility() == View.VISIBLE) {
                System.out.println("grid " + rv.getWidth() + "x" + rv.getHeight() + " children " + rv.getChildCount()
                        + " span " + ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
                return rv;
            }
        }
        throw new AssertionError("no emoji page");
    }

    private static class TextViewCell {
        final android.widget.TextView tv;

        TextViewCell(RecyclerView grid, int position) {
            tv = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.emoji_icon);
        }

        String text() {
            return tv.getText().toString();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
