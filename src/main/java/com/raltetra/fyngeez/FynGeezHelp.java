/*
 * Drives the keyboard's setup and home screen. It walks the user through enabling this app's input
 * method in system settings and then choosing it as default, and it hosts home, language and
 * settings pages under a bottom navigation bar. refreshSetupState reads the system's enabled input
 * methods and its default setting into imeEnabled and imeDefault; these choose the step text,
 * image, button states and which button pulses, and the method runs on create, on resume and when
 * the window regains focus. After the activate button opens system settings, ImeCheckHandler polls
 * every 200 ms and relaunches this activity once the method is enabled. Intents are handled in
 * onResume, so onNewIntent stores each one first, and the resumed flag limits page switching to
 * the resumed state.
 */
package com.raltetra.fyngeez;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.raltetra.fyngeez.prefs.HomeFragment;
import com.raltetra.fyngeez.prefs.InputLanguageSelection;
import com.raltetra.fyngeez.prefs.PrefFragment;
import com.raltetra.fyngeez.ui.Skin;
import com.raltetra.fyngeez.utils.InputMethodUtils;
import com.raltetra.fyngeez.utils.SetupPrivacyNotification;
import com.raltetra.fyngeez.utils.WeakHandler;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class FynGeezHelp extends AppCompatActivity {
    /**
     * Intent extra holding a bottom navigation item id. handleIntent selects that tab; a missing
     * extra or a value below zero falls back to savedTab.
     */
    public static String ACTIVE_TAB_EXTRA = "extra.active.tab.on.new.intent";
    /** The same extra under the name the keyboard uses. */
    public static String EXTRA_SECTION = ACTIVE_TAB_EXTRA;
    Button activateButton;
    Button setDefaultButton;
    /**
     * True only between onResume and onPause. The navigation listener ignores selections while it
     * is false.
     */
    boolean resumed = false;
    private BottomNavigationView bottomNav;
    /**
     * The last tab whose page was shown. It is reselected when an intent names no tab.
     */
    private int savedTab = R.id.action_home;
    private boolean imeEnabled;  // current activated state
    private boolean imeDefault;  // current default state
    private String imeId;
    private ImeCheckHandler imeHandler;
    /**
     * Repeating animation that scales whichever setup button is the current step between 1.0x and
     * 1.2x. It is created lazily in refreshSetupState and dropped once setup is complete.
     */
    private ValueAnimator pulseAnimator;

    // Polls until the keyboard has been enabled in the system settings
    private static final class ImeCheckHandler extends WeakHandler<FynGeezHelp> {
        private final InputMethodManager imm;

        public ImeCheckHandler(FynGeezHelp activity, InputMethodManager imm) {
            super(activity);
            this.imm = imm;
        }

        /**
         * Drops any pending poll, which ends the loop started by scheduleCheck.
         */
        public void cancelChecks() {
            removeMessages(0);
        }


        /**
         * Queues one poll 200 ms from now. handleMessage requeues it until the input method is
         * enabled, so checks repeat every 200 ms.
         */
        public void scheduleCheck() {
            sendMessageDelayed(obtainMessage(0), 200);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler holds the activity weakly. Once the activity is gone, pending messages
            // do nothing.
            FynGeezHelp activity = getOwner();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Once the method is enabled, polling stops and this activity is brought
                    // forward again, so the next step shows.
                    if (InputMethodUtils.isThisImeEnabled(activity, imm)) {
                        activity.restartHelp();
                        return;
                    }
                    scheduleCheck();
                    break;
                // Sent by openImeSettings right after the settings screen is launched, so setup
                // step 0 is started straight after it.
                case 89:
                    activity.openSetupStep(0);
                    break;
            }
        }
    }

    private InputMethodManager inputMethodManager;
    private boolean initialized = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that onResume, which runs after this, handles the intent again once resumed is
        // true. Here resumed is still false, so selecting a tab does not change the page yet.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            if ("com.raltetra.fyngeez.action.APPLY_THIRD_PARTY_THEME".equals(intent.getAction())) {
                String theme = intent.getStringExtra("theme_name");
                String pkg = intent.getStringExtra("package_name");

                // A theme is stored only when both the theme name and the package extras are
                // non-empty. Skin.getGid turns the pair into the value saved under selected_theme.
                if (!TextUtils.isEmpty(theme) && !TextUtils.isEmpty(pkg)) {

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("selected_theme", "dummy_theme");
                    editor.apply();
                    String gid = Skin.getGid(theme, pkg);
                    editor.putString("selected_theme", gid);
                    editor.apply();
                }


                refreshSetupState();

                // With setup complete, the theme screen replaces this one. Otherwise the user
                // stays on the setup steps.
                if (imeEnabled && imeDefault) {
                    // Launch the ThemeActivity
                    openThemeActivity();
                    finish();
                }


                bottomNav.setSelectedItemId(savedTab);
            } else {

                // For example, an extra of R.id.action_language opens the language page, while a
                // missing extra gives -1 and the saved tab.
                int tab = intent.getIntExtra(ACTIVE_TAB_EXTRA, -1);

                if (tab > -1) {
                    bottomNav.setSelectedItemId(tab);
                } else {
                    bottomNav.setSelectedItemId(savedTab);
                }

            }
        }
    }

    private void resetButtonScale(Button button) {
        button.setScaleX(1f);
        button.setScaleY(1f);
    }

    /**
     * Shows the system dialog for choosing the current input method. When it closes, window focus
     * returns and the setup state is refreshed.
     */
    private void openInputMethodPicker() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();

    }

    private void showActivateView() {
        View activateView = findViewById(R.id.activate_root);
        // findViewById returns null when the view is not in the layout; the change is skipped
        // then.
        if (activateView != null) {
            activateView.setVisibility(View.VISIBLE);
        }
    }
    private void hideActivateView() {
        View activateView = findViewById(R.id.activate_root);
        if (activateView != null) {
            activateView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the system input method settings and starts polling, so this screen updates as soon as
     * the user enables the keyboard there.
     */
    private void openImeSettings() {
        startActivity(new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS));
        imeHandler.scheduleCheck();
        imeHandler.sendEmptyMessage(89);
        imeHandler.removeCallbacks(null, null);
    }

    /**
     * Launches SetupPrivacyNotification with the step number in an extra. CLEAR_TOP closes any
     * activities above an existing instance of it in the task.
     */
    private void openSetupStep(int step) {
        Intent activationIntent = new Intent(this, SetupPrivacyNotification.class);
        // Clear existing activity in back stack and start from there...
        activationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        activationIntent.putExtra("extra.ethiopic.activation.step", step);

        startActivity(activationIntent);
    }

    /**
     * CLEAR_TOP returns to an existing ThemeActivity in the task and closes the screens above it,
     * instead of adding a second one.
     */
    private void openThemeActivity() {
        Intent themeActivity = new Intent(this, ThemeActivity.class);
        themeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(themeActivity);

    }

    /**
     * Recomputes imeEnabled, imeDefault and imeId from the system and redraws the setup UI.
     * handleIntent calls it before deciding whether to jump to the theme screen.
     */
    protected void refreshSetupState() {
        List<InputMethodInfo> imis = inputMethodManager.getEnabledInputMethodList();

        // Each entry from another package clears both flags and moves on. The first entry from
        // this package sets them and ends the loop. An empty list leaves the flags as they were.
        for (InputMethodInfo imi : imis) {
            if (!imi.getPackageName().equals(getPackageName())) {
                imeEnabled = false;
                imeDefault = false;
                continue;
            }
            imeEnabled = true;
            imeId = imi.getId();
            // Default only when the secure setting's current input method id equals this method's
            // id.
            imeDefault = imeId.equals(Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD));

            // The relative drawable setter exists from API 17 onward, so older devices skip the
            // check marks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (imeEnabled) {
                    activateButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.ic_done), null, null, null);
                    resetButtonScale(activateButton);
                } else {
                    activateButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null, null, null, null);
                }

                if (imeDefault){
                    setDefaultButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.ic_done), null, null, null);
                    resetButtonScale(setDefaultButton);
                } else {
                    setDefaultButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null, null, null, null);
                }
            }
            break;
        }

        // Set default is usable only after activation and before the method becomes default;
        // activate is usable only until activation. Example: enabled but not default gives set
        // default enabled and activate disabled.
        setDefaultButton.setEnabled(!imeDefault && imeEnabled);
        activateButton.setEnabled(!imeEnabled);

        if (!imeEnabled) {
            ((TextView) findViewById(R.id.infoTextView)).setText(Html.fromHtml(
                    "<b><h2><font color='#ffaa00'>STEP 1</h2></font>First " + getString(R.string.ime_name) + " must activated in settings."));
            activateButton.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_done), null, null, null);
            ((ImageView) findViewById(R.id.step_image_view)).setImageResource(R.drawable.set_up_activate);
        } else if (!imeDefault) {
            ((TextView) findViewById(R.id.infoTextView)).setText(Html.fromHtml(
                    "<b><h2><font color='#ffaa00'>STEP 2</font></h2>Select " + getString(R.string.ime_name) + " as default keyboard."));
            ((ImageView) findViewById(R.id.step_image_view)).setImageResource(R.drawable.set_up_default);
        } else {
            ((TextView) findViewById(R.id.infoTextView)).setText(Html.fromHtml(
                    "<b><h2><font color='#ffaa00'>SUCCESS</font></h2>" + getString(R.string.ime_name) + "is ready to use!!"));
            // Setup is finished, so the pulse stops for good and its listener is removed. A later
            // refresh can build a new animator if it is needed.
            if (pulseAnimator != null) {
                pulseAnimator.cancel();
                pulseAnimator.removeAllUpdateListeners();
                pulseAnimator = null;
            }
            hideActivateView();
            // After setup completes, the app is notified once, 4 s after the last refresh; onPause
            // cancels this if the user leaves first.
            delayHandler.removeCallbacks(setupCompletedRunnable);
            delayHandler.postDelayed(setupCompletedRunnable, 4000);
        }

        // If not both activated and default, show the active banner and start pulsing
        if (!imeEnabled || !imeDefault) {
            showActivateView();
            if (pulseAnimator == null) {
                // Values run from 0 to 0.2 and back, 400 ms each way. pulseButton adds 1, so the
                // scale swings between 1.0 and 1.2.
                pulseAnimator = ValueAnimator.ofFloat(0f, 0.2f); // zoom up to 1.2x
                pulseAnimator.setDuration(400);
                pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
                pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

                pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (float) animation.getAnimatedValue();
                        pulseButton(scale);
                    }
                });
            }
            // This also restarts an animator that onPause cancelled but kept.
            pulseAnimator.start();
        }
    }

    /**
     * Applies the animated value to the button for the current step: activate first, then set
     * default.
     */
    private void pulseButton(float scale) {
        if (!imeEnabled) {
            activateButton.setScaleX(1f + scale);
            activateButton.setScaleY(1f + scale);
        } else if (!imeDefault) {
            setDefaultButton.setScaleX(1f + scale);
            setDefaultButton.setScaleY(1f + scale);
        } else {
            // Stop pulsing if fully done
            pulseAnimator.cancel();
        }
    }

    private Runnable setupCompletedRunnable = new Runnable() {
        @Override
        public void run() {
            FynGeezApp.getInstance().onSetupCompleted();
        }
    };

    private Handler delayHandler = new WeakHandler<>(this);

    /**
     * Brings this activity forward again. With CLEAR_TOP and SINGLE_TOP, screens above an existing
     * instance are closed and that instance receives onNewIntent instead of a new one being
     * created.
     */
    void restartHelp() {
        Intent helpIntent = new Intent();
        helpIntent.setClass(this, FynGeezHelp.class);

        helpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(helpIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result for request 17 closes this screen as well.
        if (17 == requestCode && RESULT_CANCELED == resultCode) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fyn_geez_help);
        FynGeezApp.getInstance().refreshAds();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The handler needs the manager for its enabled check, so it is made after the manager is
        // fetched.
        imeHandler = new ImeCheckHandler(this, inputMethodManager);
        bottomNav = findViewById(R.id.bnve);

        FloatingActionButton testFab = findViewById(R.id.test_fab);
        testFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the app reports ready, a dialog with the test layout is shown; otherwise
                // the theme screen opens.
                if (FynGeezApp.getInstance().isReady()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(FynGeezHelp.this);
                    builder.setTitle("Test keyboard")
                            .setView(R.layout.activity_test)
                            .setNegativeButton("Close", null).show();

                }
                else{
                    openThemeActivity();
                }
            }
        });

        activateButton = findViewById(R.id.activate);
        setDefaultButton = findViewById(R.id.setDefault);
        View.OnClickListener btnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.activate:
                        openImeSettings();
                        break;
                    case R.id.setDefault:
                        if (bottomNav != null) {
                            // Moves to the language page before showing the picker, so that page
                            // is underneath when the picker closes.
                            bottomNav.setSelectedItemId(R.id.action_language);
                        }
                        openInputMethodPicker();
                        break;
                }
            }
        };

        activateButton.setOnClickListener(btnClick);
        setDefaultButton.setOnClickListener(btnClick);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Selections made before onResume still mark the item but do not swap the page.
                // handleIntent in onResume selects the tab again once resumed is true.
                if (!resumed) {
                    return true;
                }

                Fragment newFragment = null;

                switch (item.getItemId()) {
                    case R.id.action_home:
                        newFragment = new HomeFragment();
                        break;
                    case R.id.action_language:
                        newFragment = new InputLanguageSelection();
                        break;
                    case R.id.action_settings:
                        newFragment = PrefFragment.newInstance(null);
                        break;
                    case R.id.action_theme:
                        openThemeActivity();
                        break;
                }

                // The theme item leaves newFragment null, so neither savedTab nor the shown page
                // changes.
                if (newFragment != null) {
                    // The tab whose page is shown; the theme item opens a screen and is not kept.
                    savedTab = item.getItemId();
                    // commit throws IllegalStateException once the activity's state has been
                    // saved. The page change is then dropped and the trace is printed.
                    try {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, newFragment)
                                .commit();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        // Sets the initial setup state so the buttons and text are right before the first resume.
        refreshSetupState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners and views are released so that callbacks arriving after destruction find
        // nothing to touch.
        bottomNav.setOnNavigationItemSelectedListener(null);
        bottomNav = null;
        // Stop the pulsation of the setup buttons when the activity is destroyed
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator = null;
        }
        if (activateButton != null) {
            activateButton.setOnClickListener(null);
            activateButton = null;
        }
        if (setDefaultButton != null) {
            setDefaultButton.setOnClickListener(null);
            setDefaultButton = null;
        }
        inputMethodManager = null;
        // Pending polls are cancelled before the handler is dropped, which ends the 200 ms loop.
        imeHandler.removeCallbacks(null, null);
        imeHandler.cancelChecks();
        imeHandler = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Stop the pulsation of the setup buttons when the activity is paused
        if (pulseAnimator != null) {
            // The animator is cancelled but kept with its listener, so refreshSetupState restarts
            // it on resume.
            pulseAnimator.cancel();
        }
        // A pending completion notice is dropped if the user leaves within 4 s.
        delayHandler.removeCallbacks(setupCompletedRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The launching intent is handled on the first resume only; later resumes find an empty
        // intent and restore the saved tab.
        handleIntent(getIntent());
        setIntent(new Intent());
        refreshSetupState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after windows such as the input method picker close, so the state is read
        // again.
        if (hasFocus) {
            refreshSetupState();
        }
    }
}
