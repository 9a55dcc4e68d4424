/*
 * Drives the app's start screens under Robolectric: each test builds an activity through a
 * controller, clicks its views, then checks the intents it launched and what it wrote to the
 * default SharedPreferences. setIme fakes the system's enabled input methods and the default input
 * method, so the screens see a given setup state; it has to run before setup() or resume() for the
 * activity to read that state. started pops one launched intent per call, so its asserts follow
 * the order in which the activity started things. ImeHarness.idle advances the looper so posted
 * work and fragment transactions have run before a view is checked.
 */
package com.raltetra.fyngeez;

import static org.junit.Assert.*;
import static com.raltetra.fyngeez.ImeHarness.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raltetra.fyngeez.layout.GeezKeyboard;
import com.raltetra.fyngeez.prefs.HomeFragment;
import com.raltetra.fyngeez.prefs.PrefFragment;
import com.raltetra.fyngeez.prefs.SeekBarPreference;
import com.raltetra.fyngeez.ui.FGKeyboardView;
import com.raltetra.fyngeez.utils.SetupPrivacyNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** App start, setup wizard (Activate), home screen tabs (FynGeezHelp) and the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SetupAndSettingsTest {
    /**
     * Cast to FynGeezApp because the tests call its own methods (getScale, parseCampaigns,
     * isReady); the cast throws ClassCastException if the application is of another class.
     */
    private final FynGeezApp app = (FynGeezApp) RuntimeEnvironment.getApplication();
    /**
     * The default preferences that both the settings screens and the keyboard read; asserts look
     * up keys here after a click to see what a screen stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Installs two InputMethodInfo entries in the shadow InputMethodManager: this app's
     * Softkeyboard and a foreign one. enabled=false leaves only the foreign one in the list, and
     * isDefault picks whose id goes into Settings.Secure.DEFAULT_INPUT_METHOD. For example
     * setIme(true, false) is the state between Activate's two steps: enabled but not chosen.
     */
    private void setIme(boolean enabled, boolean isDefault) {
        InputMethodInfo mine = new InputMethodInfo(app.getPackageName(), Softkeyboard.class.getName(), "FynGeez", null);
        InputMethodInfo other = new InputMethodInfo("com.other", "com.other.Ime", "Other", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(enabled ? Arrays.asList(other, mine) : Arrays.asList(other));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                (isDefault ? mine : other).getId());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next launched intent off the shadow's queue and returns its component's class
     * name, or its action for an implicit intent such as Settings.ACTION_INPUT_METHOD_SETTINGS;
     * null means nothing more was started. Two calls in a row read two launches in the order they
     * happened.
     */
    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    /**
     * The fragment in FynGeezHelp's container, which is the page for the selected
     * bottom-navigation tab; callers idle first so the replacing transaction has committed.
     */
    private static Fragment page(FynGeezHelp a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void appStartSetsUpWhatTheScreensAndKeyboardUse() {
        // The delta is 0, so getScale must equal the display density exactly.
        assertEquals(app.getResources().getDisplayMetrics().density, app.getScale(), 0f);
        assertNotNull(app.getSkin());
        assertNotNull(FynGeezApp.getTypeface(app, "DroidSansEthiopic-Regular.ttf"));
        assertFalse("ad stand-ins never fill", app.showAdIfReady());
    }

    @Test
    public void anAdNetworkThatFailsToFillFallsBackToTheOther() throws Exception {
        // The campaigns file in filesDir with requestAdmob set to true is what parseCampaigns
        // reads, here given an empty list; it lets refreshAds move on to Google.
        Files.write(new File(app.getFilesDir(), "campaigns.xml").toPath(),
                "<campaigns><requestAdmob value=\"true\"/></campaigns>".getBytes());
        app.parseCampaigns(new ArrayList<>());
        app.refreshAds();                                        // Facebook first; its stand-in never fills
        // Runs the posted failure callback so that the fallback has happened before the field is
        // read.
        idle(0);
        // googleInterstitial is private, so it is read by reflection; non-null means the Google
        // request was created.
        assertNotNull("Google tried after Facebook failed", ReflectionHelpers.getField(app, "googleInterstitial"));
    }

    @Test
    public void activateWalksBothStepsThenHandsOverToHelpOnce() {
        // Neither enabled nor default, so the screen opens at step 1 with setDefault disabled.
        setIme(false, false);
        ActivityController<Activate> c = Robolectric.buildActivity(Activate.class).setup();
        Activate a = c.get();
        assertTrue(text(a, R.id.infoTextView).contains("STEP 1"));
        assertFalse(a.findViewById(R.id.setDefault).isEnabled());
        a.findViewById(R.id.activate).performClick();
        // A single activate click launches two activities: the privacy notification first, then
        // the system input method settings; started pops them in that order.
        assertEquals("over the settings", SetupPrivacyNotification.class.getName(), started(a));
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started(a));

        setIme(true, false);               // enabled in the system settings, back here
        // Pause and resume play the part of coming back from system settings; Activate re-reads
        // the input method state and moves to step 2.
        c.pause().resume();
        assertTrue(text(a, R.id.infoTextView).contains("STEP 2"));
        assertFalse(a.findViewById(R.id.activate).isEnabled());
        a.findViewById(R.id.setDefault).performClick();

        setIme(true, true);                // chosen in the input method picker
        // The picker's choice is noticed when the window regains focus, not on resume, so the
        // default is set first and then focus is delivered.
        c.windowFocusChanged(true);
        assertEquals(FynGeezHelp.class.getName(), started(a));
        assertTrue("else BACK in help loops back here", a.isFinishing());
        // Exactly one hand-over: a second launch of FynGeezHelp would show up here.
        assertNull(started(a));
    }

    @Test
    public void backBeforeSetupIsDoneCancels() {
        // Enabled but not default, so setup is unfinished when BACK is pressed; the activity
        // finishes with RESULT_CANCELED.
        setIme(true, false);
        Activate a = Robolectric.buildActivity(Activate.class).setup().get();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void helpOpensRequestedTabKeepsItOnResumeAndHomeLinksWork() {
        setIme(true, true);
        // EXTRA_SECTION carries a bottom-navigation menu id; FynGeezHelp selects that tab and
        // shows its fragment.
        ActivityController<FynGeezHelp> c = Robolectric.buildActivity(FynGeezHelp.class,
                new Intent(app, FynGeezHelp.class).putExtra(FynGeezHelp.EXTRA_SECTION, R.id.action_settings)).setup();
        FynGeezHelp a = c.get();
        idle(0);
        BottomNavigationView nav = a.findViewById(R.id.bnve);
        assertEquals(R.id.action_settings, nav.getSelectedItemId());
        assertTrue(page(a) instanceof PrefFragment);
        // A resume must not select another tab: the settings tab and its PrefFragment remain.
        c.pause().resume();
        idle(0);
        assertEquals(R.id.action_settings, nav.getSelectedItemId());
        assertTrue(page(a) instanceof PrefFragment);

        // Switching tabs replaces the fragment, and idle(0) commits it before page(a) is read, so
        // the HomeFragment's links are there to click.
        nav.setSelectedItemId(R.id.action_home);
        idle(0);
        page(a).getView().findViewById(R.id.home_keyboard_size).performClick();
        assertEquals(KeyboardSizePreference.class.getName(), started(a));
        page(a).getView().findViewById(R.id.home_privacy_policy).performClick();
        assertEquals(PrivacyPolicy.class.getName(), started(a));
    }

    @Test
    public void thirdPartyThemeIntentIsAppliedOnceNotOnEveryResume() {
        setIme(false, false);
        // The theme intent carries theme_name and package_name; FynGeezHelp stores them joined as
        // "name:package", here "Ocean:com.pack.ocean", and stays on the home page.
        Intent i = new Intent("com.raltetra.fyngeez.action.APPLY_THIRD_PARTY_THEME").setClass(app, FynGeezHelp.class)
                .putExtra("theme_name", "Ocean").putExtra("package_name", "com.pack.ocean");
        ActivityController<FynGeezHelp> c = Robolectric.buildActivity(FynGeezHelp.class, i).setup();
        idle(0);
        assertEquals("Ocean:com.pack.ocean", prefs.getString("selected_theme", null));
        assertTrue(page(c.get()) instanceof HomeFragment);

        // Another theme is saved after the intent was handled. The activity keeps the same intent
        // across a resume, so applying it again would overwrite this value with Ocean.
        prefs.edit().putString("selected_theme", "Mine:" + app.getPackageName()).commit();
        c.pause().resume();
        idle(0);
        assertEquals("Mine:" + app.getPackageName(), prefs.getString("selected_theme", null));
    }

    @Test
    public void setupBannerPollsUntilEnabledAndFinishedSetupUnlocksTestDialog() {
        // With the input method neither enabled nor default, the activate banner shows and
        // test_fab opens the theme screen instead of the test dialog.
        setIme(false, false);
        ActivityController<FynGeezHelp> c = Robolectric.buildActivity(FynGeezHelp.class).setup();
        FynGeezHelp a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.activate_root).getVisibility());
        a.findViewById(R.id.test_fab).performClick();      // setup not done: theme screen
        assertEquals(ThemeActivity.class.getName(), started(a));

        a.findViewById(R.id.activate).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started(a));
        // The activate click starts system settings; after about a second the privacy notice
        // follows, and the screen then keeps polling the input method state.
        idle(1000);
        assertEquals("the privacy notice over the settings", SetupPrivacyNotification.class.getName(), started(a));
        assertNull("still polling, nothing enabled yet", started(a));
        setIme(true, true);
        // Once the input method is enabled and default, the next poll within 250 ms relaunches
        // FynGeezHelp; that intent is kept to hand back below.
        idle(250);
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(FynGeezHelp.class.getName(), back.getComponent().getClassName());

        // Delivering the intent through newIntent with pause and resume is how the activity learns
        // setup is done: the banner hides and the text shows SUCCESS.
        c.pause().newIntent(back).resume();
        assertEquals(View.GONE, a.findViewById(R.id.activate_root).getVisibility());
        assertTrue(text(a, R.id.infoTextView).contains("SUCCESS"));
        // 4 s of looper time is advanced before isReady is checked; once it is ready, test_fab
        // shows a dialog instead of starting ThemeActivity.
        idle(4000);
        assertTrue(app.isReady());
        a.findViewById(R.id.test_fab).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }


    /**
     * Opens FynGeezHelp directly on the tab with this menu id and idles so its fragment is
     * attached before the caller looks up views.
     */
    private FynGeezHelp openTab(int tab) {
        FynGeezHelp a = Robolectric.buildActivity(FynGeezHelp.class,
                new Intent(app, FynGeezHelp.class).putExtra(FynGeezHelp.EXTRA_SECTION, tab)).setup().get();
        idle(0);
        return a;
    }

    @Test
    public void languageTabChoosesTheKeyboardsLanguages() {
        FynGeezHelp a = openTab(R.id.action_language);
        ListView lv = a.findViewById(R.id.language_list);
        // With selected_languages unset, rows 0 and 2 are checked (am and en), and row 1 is
        // Tigrinya.
        assertTrue(lv.isItemChecked(0));          // default "am,en"
        assertTrue(lv.isItemChecked(2));
        lv.performItemClick(lv, 1, 1);            // tick Tigrinya
        // The stored string follows list order, not click order: ticking row 1 puts ti between am
        // and en.
        assertEquals("am,ti,en", prefs.getString("selected_languages", null));
        // LanguageConfig reads the same key, so a count of 3 shows that all three choices reach
        // the keyboard.
        LanguageConfig config = new LanguageConfig(null);   // what the keyboard switches between
        config.loadLocales(prefs);
        assertEquals(3, config.count());

        // Unticking rows 0, 1 and 2 in turn removes am and ti, but en is then the only one left
        // and its untick is refused, so its row stays checked and the value is "en".
        lv.performItemClick(lv, 0, 0);            // untick am, ti, en: the last one stays
        lv.performItemClick(lv, 1, 1);
        lv.performItemClick(lv, 2, 2);
        assertTrue(lv.isItemChecked(2));
        assertEquals("en", prefs.getString("selected_languages", null));
    }

    @Test
    public void settingsTabStoresWhatTheKeyboardReads() {
        FynGeezHelp a = openTab(R.id.action_settings);
        PrefFragment f = (PrefFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The preference screen is a RecyclerView; row() lays it out so a preference's view exists
        // before it is clicked.
        RecyclerView rv = f.getListView();

        row(rv, "vibrate_on_key").performClick();
        assertTrue(prefs.getBoolean("vibrate_on_key", false));
        // recorrection_enabled is the same switch the suggestion tests set to get corrections on
        // space.
        row(rv, "recorrection_enabled").performClick();           // turns on auto-correction
        assertTrue(prefs.getBoolean("recorrection_enabled", false));

        Spinner spinner = row(rv, "geez_layout").findViewById(R.id.spinner);
        // The QWERTY entry is found by name in geez_layout_names, so the test does not rely on the
        // array's order.
        int qwerty = 0;   // the row named QWERTY
        while (!app.getResources().getStringArray(R.array.geez_layout_names)[qwerty].startsWith("QWERTY")) qwerty++;
        spinner.setSelection(qwerty);
        idle(0);
        assertEquals("2", prefs.getString("geez_layout", null));   // a String, as the keyboard parses it
        // A keyboard built with Amharic input after the change is a GeezKeyboard, so the stored
        // layout value is one the keyboard accepts.
        assertTrue(new ImeHarness(InputType.TYPE_CLASS_TEXT, "selected_languages", "am,en", "input_language", "am")
                .keyboard() instanceof GeezKeyboard);

        SeekBar bar = row(rv, "vibration_intensity").findViewById(R.id.seekbar);
        // The bar is enabled because vibrate_on_key was switched on above.
        assertTrue(bar.isEnabled());
        bar.setProgress(35);                                     // a drag: the bar moves, from the user
        // The listener is called by hand with fromUser=true, the way a drag reports, and the value
        // then appears in the preferences.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 35, true);
        assertEquals(35, prefs.getInt("vibration_intensity", -1));
    }

    @Test
    public void seekBarWithAMinimumStoresWhereADragEnds() {
        FynGeezHelp a = openTab(R.id.action_settings);
        PrefFragment f = (PrefFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView rv = f.getListView();
        row(rv, "vibrate_on_key").performClick();
        SeekBarPreference pref = f.findPreference("vibration_intensity");
        pref.setMin(10);
        pref.setValue(30);                                       // the bar shows progress 20

        SeekBar bar = row(rv, "vibration_intensity").findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The whole start, change and stop sequence is replayed, because the value is stored where
        // the drag ends.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30);                                     // dragged to 40: progress 30, the old value
        drag.onProgressChanged(bar, 30, true);
        drag.onStopTrackingTouch(bar);
        assertEquals(40, pref.getValue());
        assertEquals(40, prefs.getInt("vibration_intensity", -1));
    }

    /**
     * Gets the adapter position of a preference key through PreferencePositionCallback, scrolls
     * there and runs a 1080×1920 measure and layout by hand, since no frames are drawn in the
     * test. Without the layout findViewHolderForAdapterPosition returns null and the .itemView
     * access throws.
     */
    private static View row(RecyclerView rv, String key) {
        int pos = ((PreferenceGroup.PreferencePositionCallback) rv.getAdapter()).getPreferenceAdapterPosition(key);
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void legacySettingsThemeButtonsPickAndSaveATheme() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioGroup g = a.findViewById(R.id.radioGroup1);
        assertEquals(9, g.getChildCount());
        assertEquals(6002, g.getCheckedRadioButtonId());         // saved default theme 2

        // Child 5 is the button whose index ends up saved as themeid; choosing a theme other than
        // the saved one shows textView2.
        g.getChildAt(5).performClick();                          // "Wood"
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView2).getVisibility());
        // Saving a changed theme opens an AlertDialog first, and the activity stays open until its
        // positive button is pressed.
        a.findViewById(R.id.saveBtn).performClick();             // a theme change asks first
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(a.isFinishing());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The theme id goes to the "fynGeez" preferences file, not to the default preferences.
        assertEquals(5, app.getSharedPreferences("fynGeez", Context.MODE_PRIVATE).getInt("themeid", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void privacyPolicyShowsTheBundledPolicy() {
        PrivacyPolicy p = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        // The policy is shown as text in a TextView with id webView1; the absence of "<h2>" shows
        // the HTML was rendered rather than shown raw.
        String text = ((TextView) p.findViewById(R.id.webView1)).getText().toString();
        assertTrue(text, text.contains("FynGeez privacy policy"));
        assertFalse(text.contains("<h2>"));
    }

    @Test
    public void keyboardSizeScreenSavesUserSizeAndResets() {
        KeyboardSizePreference a = Robolectric.buildActivity(KeyboardSizePreference.class).setup().get();
        SeekBar bar = a.findViewById(R.id.kb_size_seekBar);
        FGKeyboardView demo = a.findViewById(R.id.demo_keyboard);
        // With no saved size the bar starts at 30, and nothing is written under
        // keyboard_size_20.6.0 until the user moves it.
        assertEquals(30, bar.getProgress());
        assertFalse(prefs.contains("keyboard_size_20.6.0"));     // showing the size saves nothing

        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        assertEquals(50, prefs.getInt("keyboard_size_20.6.0", -1));
        // Progress 50 shows at once in the demo keyboard as a sizeRatio of 1.2.
        assertEquals(1.2f, demo.getKeyboard().metrics.sizeRatio, 1e-4);

        // Resetting writes the default 30 back under the key rather than removing it, and moves
        // the bar to match.
        a.setDefault(null);                                      // the reset button's onClick
        assertEquals(30, bar.getProgress());
        assertEquals(30, prefs.getInt("keyboard_size_20.6.0", -1));
    }
}
