package com.raltetra.fyngeez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raltetra.fyngeez.prefs.PrefFragment;
import com.raltetra.fyngeez.ui.FGKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The language and settings tabs and the separate settings, privacy and size screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private FynGeezHelp openTab(int tab) {
        FynGeezHelp a = Robolectric.buildActivity(FynGeezHelp.class,
                new Intent(app, FynGeezHelp.class).putExtra(FynGeezHelp.EXTRA_SECTION, tab)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(tab, ((BottomNavigationView) a.findViewById(R.id.bnve)).getSelectedItemId());
        return a;
    }

    @Test
    public void languageTabChoosesTheKeyboardsLanguages() {
        FynGeezHelp a = openTab(R.id.action_language);
        ListView lv = a.findViewById(R.id.language_list);
        assertTrue(lv.isItemChecked(0));          // default "am,en"
        assertTrue(lv.isItemChecked(2));
        lv.performItemClick(lv, 1, 1);            // tick Tigrinya
        assertEquals("am,ti,en", prefs.getString("selected_languages", null));
        LanguageConfig config = new LanguageConfig(null);
        config.loadLocales(prefs);
        assertEquals(3, config.count());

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
        RecyclerView rv = f.getListView();

        row(rv, "vibrate_on_key").performClick();
        assertTrue(prefs.getBoolean("vibrate_on_key", false));

        Spinner spinner = row(rv, "geez_layout").findViewById(R.id.spinner);
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("2", prefs.getString("geez_layout", null));   // a String, as the keyboard parses it

        SeekBar bar = row(rv, "vibration_intensity").findViewById(R.id.seekbar);
        assertTrue(bar.isEnabled());
        bar.setProgress(35);                                     // a drag: the bar moves, from the user
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 35, true);
        assertEquals(35, prefs.getInt("vibration_intensity", -1));
    }

    private static View row(RecyclerView rv, String key) {
        int pos = ((PreferenceGroup.PreferencePositionCallback) rv.getAdapter()).getPreferenceAdapterPosition(key);
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        assertTrue(key + " at " + pos + " of " + rv.getAdapter().getItemCount() + ", children " + rv.getChildCount(), h != null);
        return h.itemView;
    }

    @Test
    public void legacySettingsThemeButtonsPickAndSaveATheme() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioGroup g = a.findViewById(R.id.radioGroup1);
        assertEquals(9, g.getChildCount());
        assertEquals(6002, g.getCheckedRadioButtonId());         // saved default theme 2
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textView2).getVisibility());

        g.getChildAt(5).performClick();                          // "Wood"
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView2).getVisibility());
        a.findViewById(R.id.saveBtn).performClick();             // a theme change asks first
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(a.isFinishing());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, app.getSharedPreferences("fynGeez", Context.MODE_PRIVATE).getInt("themeid", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void privacyPolicyShowsTheBundledPolicy() {
        PrivacyPolicy p = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        String text = ((TextView) p.findViewById(R.id.webView1)).getText().toString();
        assertTrue(text, text.contains("FynGeez privacy policy"));
        assertFalse(text.contains("<h2>"));
    }

    @Test
    public void keyboardSizeScreenSavesUserSizeAndResets() {
        KeyboardSizePreference a = Robolectric.buildActivity(KeyboardSizePreference.class).setup().get();
        SeekBar bar = a.findViewById(R.id.kb_size_seekBar);
        FGKeyboardView demo = a.findViewById(R.id.demo_keyboard);
        assertEquals(30, bar.getProgress());
        assertFalse(prefs.contains("keyboard_size_20.6.0"));     // showing the size saves nothing

        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        assertEquals(50, prefs.getInt("keyboard_size_20.6.0", -1));
        assertEquals(1.2f, demo.getKeyboard().metrics.sizeRatio, 1e-4);

        ViewGroup panel = (ViewGroup) bar.getParent();
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof Button) panel.getChildAt(i).performClick();
        }
        assertEquals(30, bar.getProgress());
        assertEquals(30, prefs.getInt("keyboard_size_20.6.0", -1));
    }
}
