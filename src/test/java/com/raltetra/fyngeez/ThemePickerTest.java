/*
 * Tests ThemeActivity's picker: openPicker resets the PreviewManager singleton, registers
 * Picasso's provider, builds the activity and waits until the installed-skins grid holds more than
 * two items, and forgetPicasso resets Picasso after each test. installedPage and onlinePage find
 * each tab's ThemesFragment by themeType 0 or 1, and row lays out the grid to get a row's view.
 * Skin lists and previews load on background threads, so the tests poll with waitFor instead of
 * reading at once.
 */
package com.raltetra.fyngeez;

import static org.junit.Assert.*;
import static com.raltetra.fyngeez.ImeHarness.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.raltetra.fyngeez.skins.PreviewManager;
import com.raltetra.fyngeez.skins.SkinListAdapter;
import com.raltetra.fyngeez.ui.Skin;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The theme picker: ThemeActivity's two tabs, the skin grid (ThemesFragment) and its previews. */
@RunWith(RobolectricTestRunner.class)
public class ThemePickerTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<ThemeActivity> controller;
    /**
     * The installed page's RecyclerView, set in openPicker and used by row and plainSkinOtherThan.
     */
    private RecyclerView grid;

    @After
    public void forgetPicasso() {
        // Runs after every test to reset Picasso's state through ServerJobsTest's helper, pairing
        // with the provider set up in openPicker.
        ServerJobsTest.resetPicasso();
    }

    @Before
    public void openPicker() throws ReflectiveOperationException {
        // A new preview renderer per test: Robolectric resets graphics objects between tests.
        Field single = PreviewManager.class.getDeclaredField("instance");
        single.setAccessible(true);
        single.set(null, null);
        Robolectric.setupContentProvider(PicassoProvider.class);   // the manifest's provider; Robolectric starts none
        controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        grid = installedPage().getView().findViewById(R.id.theme_rv);
        // The adapter is attached and filled asynchronously, so the test polls until it exists and
        // has more than two items.
        waitFor("skin list", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 2);
    }

    private ThemesFragment installedPage() {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            // Throws AssertionError when no attached ThemesFragment has that themeType.
            if (f instanceof ThemesFragment && ((ThemesFragment) f).themeType == 0) return (ThemesFragment) f;
        }
        throw new AssertionError();
    }

    private ThemesFragment onlinePage() {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ThemesFragment && ((ThemesFragment) f).themeType == 1) return (ThemesFragment) f;
        }
        throw new AssertionError();
    }

    /**
     * Scrolls to the position and runs a 1080×1920 measure and layout by hand so the row's view
     * holder exists; without it findViewHolderForAdapterPosition returns null.
     */
    private View row(int pos) {
        grid.scrollToPosition(pos);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** First plain built-in skin (rendered preview, selectable) other than the given gid. */
    private int plainSkinOtherThan(String gid) {
        // Skips online, external and dynamic skins and returns the first index left; passing ""
        // excludes no gid, and AssertionError means none qualifies.
        SkinListAdapter a = (SkinListAdapter) grid.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            Skin s = a.getSkinAt(i);
            if (!s.online && !s.external && !s.isDynamic && !s.gid().equals(gid)) return i;
        }
        throw new AssertionError("no plain skin");
    }

    @Test
    public void twoTabsAndCreateButtonOpensEditor() {
        ThemeActivity a = controller.get();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("MY THEMES", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("NEW THEMES", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());

        a.findViewById(R.id.createNewBtn).performClick();
        assertEquals(ThemeEditor.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectedSkinIsStoredAndStaysSelectedAfterResume() {
        SkinListAdapter adapter = (SkinListAdapter) grid.getAdapter();
        String before = Skin.getGid("iLike", RuntimeEnvironment.getApplication().getPackageName());
        int old = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.getSkinAt(i).gid().equals(before)) old = i;
        int pos = plainSkinOtherThan(before);
        // Clicking a row's preview selects that skin and writes its gid to selected_theme.
        row(pos).findViewById(R.id.kb_view).performClick();
        assertEquals(adapter.getSkinAt(pos).gid(), prefs.getString("selected_theme", null));

        final int[] reloads = new int[1];
        // Counts onChanged calls so the wait below can tell when the reload after resume has
        // finished.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });
        controller.pause().resume();
        // Waits until at least two full changes have been seen, followed by ten polls in a row
        // with no new one; each new change resets the quiet count, e.g. counts 1 then 2, then ten
        // unchanged polls.
        final int[] last = {-1}, quiet = {0};       // reloaded, then no list change for 10 polls
        waitFor("reload", () -> {
            if (reloads[0] != last[0]) {
                last[0] = reloads[0];
                quiet[0] = 0;
                return false;
            }
            return reloads[0] >= 2 && ++quiet[0] >= 10;
        });
        // After the reload, the stored skin's row shows selected_fab and the previously chosen
        // skin's row does not.
        assertEquals(View.VISIBLE, row(pos).findViewById(R.id.selected_fab).getVisibility());
        assertNotEquals("old skin re-selected", View.VISIBLE, row(old).findViewById(R.id.selected_fab).getVisibility());
    }

    @Test
    public void onlinePageWithNoSkinsShowsTheRetryView() {
        // With nothing downloaded, the online grid stays empty; once the load ends, a chip appears
        // in the category container and emptyView is shown.
        View page = onlinePage().getView();      // no online list downloaded yet
        ViewGroup chips = page.findViewById(R.id.catagoryContainer);
        waitFor("online list loaded", () -> chips.getChildCount() > 0);     // the RELOAD chip
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.theme_rv)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void missingPreviewIsRenderedAndShown() {
        int pos = plainSkinOtherThan("");
        Skin skin = ((SkinListAdapter) grid.getAdapter()).getSkinAt(pos);
        // Deleting the preview file makes the rebound row show its loading view and start a new
        // render.
        skin.previewFile().delete();
        grid.getAdapter().notifyItemChanged(pos);
        assertEquals(View.VISIBLE, row(pos).findViewById(R.id.loading).getVisibility());
        final int[] refreshes = new int[1];
        // Counts range changes that cover pos; the assertion allows at most two rebinds while the
        // preview renders.
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                if (start <= pos && pos < start + count) refreshes[0]++;
            }
        });
        waitFor("preview file", () -> skin.previewFile().length() > 0);
        waitFor("row refresh", () -> row(pos).findViewById(R.id.loading).getVisibility() == View.GONE);
        assertTrue("row rebound in a loop while rendering: " + refreshes[0], refreshes[0] <= 2);
        // Picasso loads the file into the row's preview
        waitFor("preview shown", () -> ((ImageView) row(pos).findViewById(R.id.kb_view)).getDrawable() != null);
    }
}
