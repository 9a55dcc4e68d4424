package com.raltetra.fyngeez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raltetra.fyngeez.prefs.HomeFragment;
import com.raltetra.fyngeez.prefs.PrefFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;

/** The setup wizard (Activate) and the home screen (FynGeezHelp with its tabs). */
@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {
    private final FynGeezApp app = (FynGeezApp) RuntimeEnvironment.getApplication();

    /** Makes the system report this keyboard as enabled and/or the default one. */
    private void setIme(boolean enabled, boolean isDefault) {
        InputMethodInfo imi = new InputMethodInfo(app.getPackageName(), Softkeyboard.class.getName(), "FynGeez", null);
        InputMethodInfo other = new InputMethodInfo("com.other.ime", "com.other.ime.Ime", "Other", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(enabled ? java.util.Arrays.asList(other, imi) : Collections.singletonList(other));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                isDefault ? imi.getId() : other.getId());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void activateWalksBothStepsThenHandsOverToHelpOnce() {
        setIme(false, false);
        ActivityController<Activate> c = Robolectric.buildActivity(Activate.class).setup();
        Activate a = c.get();
        assertTrue(text(a, R.id.infoTextView).contains("STEP 1"));
        assertFalse(a.findViewById(R.id.setDefault).isEnabled());
        a.findViewById(R.id.activate).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        setIme(true, false);               // user enabled it in the system settings and came back
        c.pause().resume();
        assertTrue(text(a, R.id.infoTextView).contains("STEP 2"));
        assertFalse(a.findViewById(R.id.activate).isEnabled());
        assertTrue(a.findViewById(R.id.setDefault).isEnabled());
        a.findViewById(R.id.setDefault).performClick();

        setIme(true, true);                // picked in the input method picker
        c.windowFocusChanged(true);
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(FynGeezHelp.class.getName(), help.getComponent().getClassName());
        assertTrue("Activate must close, or BACK in help brings it (and help) back", a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backBeforeSetupIsDoneCancels() {
        setIme(true, false);
        Activate a = Robolectric.buildActivity(Activate.class).setup().get();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void helpOpensRequestedTabAndKeepsItOnResume() {
        setIme(true, true);
        Intent i = new Intent(app, FynGeezHelp.class).putExtra(FynGeezHelp.EXTRA_SECTION, R.id.action_settings);
        ActivityController<FynGeezHelp> c = Robolectric.buildActivity(FynGeezHelp.class, i).setup();
        FynGeezHelp a = c.get();
        ShadowLooper.idleMainLooper();
        BottomNavigationView nav = a.findViewById(R.id.bnve);
        assertEquals(R.id.action_settings, nav.getSelectedItemId());
        assertTrue(current(a) instanceof PrefFragment);

        c.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.action_settings, nav.getSelectedItemId());
        assertTrue(current(a) instanceof PrefFragment);

        nav.setSelectedItemId(R.id.action_home);
        ShadowLooper.idleMainLooper();
        View home = current(a).getView();
        home.findViewById(R.id.home_keyboard_size).performClick();
        assertEquals(KeyboardSizePreference.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_privacy_policy).performClick();
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thirdPartyThemeIntentIsAppliedOnceNotOnEveryResume() {
        setIme(false, false);
        Intent i = new Intent("com.raltetra.fyngeez.action.APPLY_THIRD_PARTY_THEME")
                .setClass(app, FynGeezHelp.class)
                .putExtra("theme_name", "Ocean").putExtra("package_name", "com.pack.ocean");
        ActivityController<FynGeezHelp> c = Robolectric.buildActivity(FynGeezHelp.class, i).setup();
        ShadowLooper.idleMainLooper();
        android.content.SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("Ocean:com.pack.ocean", p.getString("selected_theme", null));
        assertTrue(current(c.get()) instanceof HomeFragment);

        p.edit().putString("selected_theme", "Mine:" + app.getPackageName()).commit();
        c.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Mine:" + app.getPackageName(), p.getString("selected_theme", null));
    }

    @Test
    public void setupBannerPollsUntilEnabledAndFinishedSetupUnlocksTestDialog() {
        setIme(false, false);
        ActivityController<FynGeezHelp> c = Robolectric.buildActivity(FynGeezHelp.class).setup();
        FynGeezHelp a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.activate_root).getVisibility());
        a.findViewById(R.id.test_fab).performClick();      // setup not done: theme screen instead
        assertEquals(ThemeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.activate).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        idle(Duration.ofMillis(1000));
        assertNull("still polling, nothing enabled yet", shadowOf(a).getNextStartedActivity());
        setIme(true, true);
        idle(Duration.ofMillis(250));
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(FynGeezHelp.class.getName(), back.getComponent().getClassName());

        c.pause().newIntent(back).resume();
        assertEquals(View.GONE, a.findViewById(R.id.activate_root).getVisibility());
        assertTrue(text(a, R.id.infoTextView).contains("SUCCESS"));
        idle(Duration.ofSeconds(4));
        assertTrue(app.isReady());
        a.findViewById(R.id.test_fab).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void idle(Duration d) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(d);
    }

    private static Fragment current(FynGeezHelp a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
