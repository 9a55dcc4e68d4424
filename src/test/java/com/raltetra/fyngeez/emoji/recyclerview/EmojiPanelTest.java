/*
 * Drives the emoji panel inside the input method through ImeHarness under Robolectric. Most tests
 * bind a harness to a text field, send the key code -42 that opens the panel, idle the looper, and
 * then find pager pages and grid cells by view id and click them. They check the field's text, the
 * key events the harness recorded and EmojiHistory's recent list. The before-each step clears the
 * EmojiHistory and SkinManager singletons by reflection, so every test starts from a fresh history
 * and skin. The page, cell and text helpers reach into the pager's RecyclerViews; one test instead
 * builds an EmojiAdapter on its own, without the service.
 */
package com.raltetra.fyngeez.emoji.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.raltetra.fyngeez.ImeHarness.idle;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.ImeHarness;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.emoji.EmojiData;
import com.raltetra.fyngeez.emoji.EmojiItem;
import com.raltetra.fyngeez.emoji.EmojiMessages;
import com.raltetra.fyngeez.emoji.Gif;
import com.raltetra.fyngeez.emojikit.EmojiHistory;
import com.raltetra.fyngeez.emojikit.listener.EmojiClickListener;
import com.raltetra.fyngeez.layout.InputViewManager;
import com.raltetra.fyngeez.ui.SkinManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The emoji keyboard as the keyboard service hosts it, bound to a text field. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w392dp-h850dp-xhdpi")
public class EmojiPanelTest {
    /**
     * The harness under test, created by openEmojiKeyboard or directly by a test; it is null until
     * then.
     */
    private ImeHarness h;

    /**
     * Setting the static field to null makes the next getInstance build a new object, which the
     * restart test also relies on to stand for a new process.
     */
    @Before
    public void resetSingletons() {
        // both would keep the previous test's application otherwise
        ReflectionHelpers.setStaticField(EmojiHistory.class, "instance", null);
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
    }

    @Test
    public void tappedEmojiIsTypedAndLeadsTheRecentSectionNextTime() {
        openEmojiKeyboard();
        RecyclerView grid = page(0);
        cell(grid, 2).performClick(); // 0 "  Recent", 1 first category header, 2 its first emoji
        // With an empty history the grid is the emoji list shifted by one for the extra Recent
        // header, so grid position 2 shows EmojiData.emojis index 1; index 0 is the first category
        // header.
        String emoji = EmojiData.emojis.get(1).getText();
        assertEquals(emoji, h.field.getText().toString());

        h.inputView.findViewById(R.id.toggleKeyboard).performClick(); // back to the letters and
        idle();                                                          // again: pages are rebuilt
        // Pressing the emoji key again rebuilds the pages from the history, so the emoji just
        // typed is expected at grid position 1, right under the Recent header.
        h.ime.dispatchKey(-42, null, 0, 0);
        idle();
        assertEquals(emoji, text(page(0), 1));
    }

    @Test
    public void emojiArtIsTypedButNotRemembered() {
        openEmojiKeyboard();
        ViewPager pager = h.inputView.findViewById(R.id.emojis_pager);
        // Page 1 holds the emoji art; passing false for smoothScroll switches at once, and the
        // idle that follows lets the pager lay out its cells.
        pager.setCurrentItem(1, false);
        idle();
        cell(page(1), 0).performClick();
        assertEquals(EmojiMessages.messages.get(0).getText(), h.field.getText().toString());
        // The art text reached the field, yet the history stays empty, so clicks on this page
        // never feed the Recent section.
        assertTrue(EmojiHistory.getInstance(FynGeezApp.getInstance()).getRecent(30).isEmpty());
    }

    @Test
    public void categoryTabsJumpToTheirHeaders() {
        // One entry in the history gives the Recent section a header and one emoji, so every later
        // grid position is the EmojiData.emojis index plus 2.
        EmojiHistory.getInstance(FynGeezApp.getInstance()).add(new EmojiItem("\u2764"));
        openEmojiKeyboard();
        RecyclerView grid = page(0);
        LinearLayout tabs = ((View) grid.getParent()).findViewById(R.id.vertical_tab_ll);
        int recentCount = 2; // header and one recent emoji
        // The strip holds a label and a divider for each offset, so tab i is child 2 * i.
        assertEquals(2 * EmojiData.categoryOffsets.length, tabs.getChildCount()); // label + divider each
        for (int i = EmojiData.categoryOffsets.length - 1; i >= 0; i--) {
            // Tab 0 is expected to land on the Recent header at position 0; the other tabs land on
            // their category header, for example offset 40 gives position 42.
            int header = i == 0 ? 0 : recentCount + EmojiData.categoryOffsets[i];
            tabs.getChildAt(2 * i).performClick();
            idle();
            assertEquals("tab " + i, header, ((GridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition());
            // Header rows are recognised by their two leading spaces, as in "  Recent".
            assertTrue(text(grid, header).startsWith("  "));
            // A category's tab shows the first emoji after its header in EmojiData.emojis, the
            // entry at the header's index plus one.
            if (i > 0)
                assertEquals(EmojiData.emojis.get(EmojiData.categoryOffsets[i] + 1).getText(),
                        ((TextView) tabs.getChildAt(2 * i)).getText().toString());
        }
    }

    @Test
    public void bottomKeysTypeAndTheToggleBringsBackTheKeyboard() {
        openEmojiKeyboard();
        h.inputView.findViewById(R.id.emojis_space).performClick();
        h.inputView.findViewById(R.id.emojis_enter).performClick();
        h.inputView.findViewById(R.id.emojis_backspace).performClick();
        idle();
        // Space is committed as text; Enter and backspace go out as key events that the harness
        // records in keysSent, in the order they were clicked.
        assertEquals(" ", h.field.getText().toString());
        // Robolectric does not deliver key events sent through an input connection to the field
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DEL), h.keysSent);

        h.inputView.findViewById(R.id.toggleKeyboard).performClick();
        idle();
        // keyboardSwitcher is a private field of the service, so it is read by reflection.
        InputViewManager views = ReflectionHelpers.getField(h.ime, "keyboardSwitcher");
        assertEquals(110, views.getKeyboardMode());
        // After the toggle the main frame's ViewAnimator is expected to show its child 1.
        assertEquals(1, ((ViewAnimator) h.inputView.findViewById(R.id.mainKeyboardFrame)).getDisplayedChild());
    }

    @Test
    public void skinBackgroundLiesBehindTheKeyboardAndTheEmojiPanelKeepsItsHeight() {
        // Built here without the multi-line flag, so that the letters keyboard can be checked
        // before the emoji key is pressed.
        h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
        InputViewManager views = ReflectionHelpers.getField(h.ime, "keyboardSwitcher");
        View frame = h.inputView.findViewById(R.id.mainKeyboardFrame);
        assertTrue(h.keyboardView().isShown());
        assertTrue(views.getEmojiBackgroundView().isShown());
        // The frame's height is taken while the letters are shown; the panel opened by the emoji
        // key must keep it exactly.
        int height = frame.getHeight();
        h.ime.dispatchKey(-42, null, 0, 0); // the emoji key
        idle();
        assertTrue(views.isEmojiVisible());
        assertEquals(height, frame.getHeight());
    }

    @Test
    public void headerRowsAndStaleCellsSendNothing() {
        final List<EmojiItem> clicked = new ArrayList<>();
        List<EmojiItem> items = new ArrayList<>();
        items.add(new EmojiItem("  Smileys"));
        items.add(new EmojiItem("\uD83D\uDE00"));
        // The listener only records onEmojiClick; the other callbacks are left empty because this
        // adapter is never expected to call them.
        EmojiAdapter adapter = new EmojiAdapter(FynGeezApp.getInstance(), items, new EmojiClickListener() {
            public void onEmojiClick(EmojiItem item, boolean addToRecent) { clicked.add(item); }
            public void onKeyboardToggle(View v) { }
            public void onGifClick(Gif gif) { }
            public void onKeyCode(int keyCode) { }
            public void onBackspace(View v) { }
        }, R.layout.emoji_text_view, null);
        ViewGroup parent = new FrameLayout(FynGeezApp.getInstance());
        // The first item starts with two spaces, so the adapter gives it the header view type
        // -100.
        assertEquals(-100, adapter.getItemViewType(0));
        // View.performClick returns false when no click listener ran, so header rows are created
        // without one.
        assertFalse(adapter.onCreateViewHolder(parent, -100).itemView.performClick());
        // a holder no longer bound to a position (NO_POSITION), e.g. tapped while the list changes
        adapter.onCreateViewHolder(parent, adapter.getItemViewType(1)).itemView.performClick();
        // Neither the header nor the unbound emoji cell reached the listener.
        assertTrue(clicked.isEmpty());
    }

    @Test
    public void recentListIsNewestFirstWithoutRepeatsAndSurvivesRestart() {
        EmojiHistory history = EmojiHistory.getInstance(FynGeezApp.getInstance());
        history.add(new EmojiItem("a"));
        history.add(new EmojiItem("b"));
        // Adding "a" a second time moves it to the front instead of storing it twice, so the
        // history reads a, b.
        history.add(new EmojiItem("a"));
        ReflectionHelpers.setStaticField(EmojiHistory.class, "instance", null); // a new process
        // A new instance still returns both entries, so the history is stored outside the object
        // and reloaded.
        List<EmojiItem> recent = EmojiHistory.getInstance(FynGeezApp.getInstance()).getRecent(30);
        assertEquals(2, recent.size());
        assertEquals("a", recent.get(0).getText());
        assertEquals("b", recent.get(1).getText());
        // The argument caps the list: asking for one entry returns one even though two are stored.
        assertEquals(1, EmojiHistory.getInstance(FynGeezApp.getInstance()).getRecent(1).size());
    }

    /** The keyboard service bound to a text field, with the emoji key pressed. */
    private void openEmojiKeyboard() {
        // A multi-line text field; the idle after the emoji key lets the panel build its pages
        // before the tests look up views.
        h = new ImeHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        h.ime.dispatchKey(-42, null, 0, 0); // what the emoji key sends
        idle();
    }

    /** The grid of pager page 0 (emoji) or 1 (emoji art). */
    private RecyclerView page(int position) {
        // The pager's children are not kept in page order, so each page is told apart by whether
        // its scrollView2 is visible, which is the case only for the emoji page.
        ViewPager pager = h.inputView.findViewById(R.id.emojis_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            boolean emojiPage = page.findViewById(R.id.scrollView2).getVisibility() == View.VISIBLE;
            if (emojiPage == (position == 0))
                return page.findViewById(R.id.emoji_recyclerview);
        }
        // Reached only when no child matches, for example before the pager has built its pages.
        throw new AssertionError("no page " + position);
    }

    private static View cell(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for positions not laid out, so this works
        // only for cells currently on screen.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.emoji_icon)).getText().toString();
    }

}
