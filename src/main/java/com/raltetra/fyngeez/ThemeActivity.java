/*
 * Runs the theme screen: a two-page tab pager of theme fragments, a pulsing download icon on the
 * second tab, a button that opens the theme editor, and a one-time deletion of cached theme
 * thumbnails guarded by a stored preference marker. Static helpers build a skin's background
 * drawable by trying a fixed order of sources: skin resource, stored image file, drawable
 * resource, gradient, then a flat color. onCreate starts the pulse and posts a delayed ad check
 * through the handler. Selecting the second tab or pausing stops the pulse, onPause also removes
 * the pending ad check, and onDestroy drops the view and animator references.
 */
package com.raltetra.fyngeez;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.InterstitialAd;
import com.raltetra.fyngeez.resnames.ResourceNames;
import com.raltetra.fyngeez.ui.Skin;
import com.raltetra.fyngeez.utils.ColorUtils;
import com.raltetra.fyngeez.utils.WeakHandler;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

public class ThemeActivity extends AppCompatActivity {

    private TextView newThemesLabel;
    private TabLayout.Tab newThemesTab;
    /**
     * Animates a ratio that scales the compound-drawable padding of the second tab's label; it is
     * set to null in onDestroy.
     */
    private ValueAnimator pulseAnimator;
    private View createNewButton;

    /**
     * Uses setBackground on API 16 and later and the older setBackgroundDrawable below that; both
     * get the same drawable from createSkinBackground.
     */
    public static void setSkinBackground(final View view, Skin skin) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(createSkinBackground(view, skin));
        } else {
            view.setBackgroundDrawable(createSkinBackground(view, skin));
        }
    }

    /** Shows skin's background behind a keyboard preview (the editor's name for setSkinBackground). */
    public static void refreshPreview(View keyboardView, Skin skin) {
        setSkinBackground(keyboardView, skin);
    }

    /**
     * Returns the first source that applies. External skins try their keyboard background resource
     * (non-zero id), then a gradient when gradientLevel > 0, then backgroundColor. Internal skins
     * try a non-empty image path under files/skins, then backgroundResId unless it is -1, then a
     * gradient, then the color. Example: an internal skin with an empty image path,
     * backgroundResId -1 and gradientLevel 0 ends as a ColorDrawable of backgroundColor.
     */
    public static Drawable createSkinBackground(final View view, Skin skin) {

        if (skin.external) {
            // Runs before idMap is read, so the id lookup below sees whatever createResource sets
            // up.
            skin.createResource();

            int keyboardBackground = skin.idMap.get(ResourceNames.keyboardBackground);

            // A zero id means the skin has no keyboard background resource, so the gradient or
            // color fallback below is used.
            if (keyboardBackground != 0) {
                return skin.getDrawable(ResourceNames.keyboardBackground);
            }

            if (skin.gradientLevel > 0) {
                return ColorUtils.createBackgroundDrawable(skin);
            }

            return new ColorDrawable(skin.backgroundColor);
        }

        if (!TextUtils.isEmpty(skin.backgroundImagePath)) {
            // The image path is resolved relative to the app's private files directory, inside its
            // skins subfolder.
            File bgFile = new File(view.getContext().getFilesDir(), "skins" + File.separator + skin.backgroundImagePath);
            Bitmap bmp = BitmapFactory.decodeFile(bgFile.getPath());
            return new BitmapDrawable(view.getResources(), bmp);
        }

        // -1 marks an internal skin that has no drawable resource for its background.
        if (skin.backgroundResId != -1) {
            return view.getResources().getDrawable(skin.backgroundResId);
        }

        if (skin.gradientLevel > 0) {
            return ColorUtils.createBackgroundDrawable(skin);
        }

        return new ColorDrawable(skin.backgroundColor);
    }

    private InterstitialAd interstitialAd;
    /**
     * Checked in onCreate together with the stored marker to decide whether the thumbnail cache is
     * deleted.
     */
    private boolean shouldClearCache = true;
    /**
     * Incremented on every focus change of the text field, both when it gains focus and when it
     * loses it.
     */
    private int focusCount = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        // Asks the application to refresh its ads when the screen opens; showAdRunnable later asks
        // it to show one.
        FynGeezApp.getInstance().refreshAds();

        EditText edt = findViewById(R.id.editText9);

        // The field may be absent from the layout, so its listener is attached only when it is
        // found.
        if (edt != null) {
            edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    focusCount++;
                }
            });
        }

        final TabLayout tabLayout = findViewById(R.id.tabLayout);
        final ViewPager viewPager = findViewById(R.id.viewPager);
        // The adapter always reports two pages, so tabs 0 and 1 exist after setupWithViewPager;
        // the tab setup below depends on this.
        final ThemePagerAdapter adapter = new ThemePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // The ratio runs from 0.3 to 1 over 1000 ms and reverses on each repeat. A repeat count of
        // 50 gives 51 passes, about 51 seconds, unless the pulse is stopped earlier.
        pulseAnimator = ValueAnimator.ofFloat(.3f, 1f);
        pulseAnimator.setDuration(1000);

        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setRepeatCount(50);
        // The anticipate interpolator briefly pulls the value below its start before it rises, so
        // the padding can dip under 0.3 times its maximum.
        pulseAnimator.setInterpolator(new AnticipateInterpolator(.5f));

        // 10 dp converted to pixels is the maximum icon padding. The update listener multiplies it
        // by the animated ratio, so the padding moves between about 3 dp and 10 dp.
        final int padding = ColorUtils.dpToPx(10f, getResources());

        getResources().getColor(R.color.primary);

        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The label is set to null in onDestroy, so updates that arrive after that point
                // change nothing.
                if (newThemesLabel != null) {
                    float ratio = (float) animator.getAnimatedValue();
                    newThemesLabel.setCompoundDrawablePadding((int) (ratio * padding));
                }
            }
        });

        // 1. install
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        // The custom tab view must be a TextView at its root, because the code casts it to set the
        // text.
        tab.setCustomView(R.layout.tab_item);
        ((TextView) tab.getCustomView()).setText("MY THEMES");

        // 2. online
        newThemesTab = tabLayout.getTabAt(1);
        newThemesTab.setCustomView(R.layout.tab_item);

        newThemesLabel = ((TextView) newThemesTab.getCustomView());
        newThemesLabel.setText("NEW THEMES");
        // The download icon is drawn to the left of the text, and the gap between them is the
        // padding the animator pulses.
        newThemesLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_download_red), null, null, null);

        pulseAnimator.start();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance());

        // clear the cached theme thumbnails once, marked by the stored flag value
        if (shouldClearCache && prefs.getInt("delete_theme_cache", 0) != 2384) {

            // Deletion runs on every launch until the marker value has been stored. If the folder
            // does not exist, only the marker is written.
            File themesFolder = new File(getFilesDir(), "skinThumbs");

            if (themesFolder.exists()) {
                ColorUtils.deleteRecursively(themesFolder);
            }

            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putInt("delete_theme_cache", 2384).apply();
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab selectedTab) {
                // Position 1 is the new-themes tab. Selecting it stops the pulse, and nothing in
                // this class restarts it.
                if (selectedTab.getPosition() == 1) {
                    pulseAnimator.end();
                    pulseAnimator.cancel();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        createNewButton = findViewById(R.id.createNewBtn);
        createNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click opens a fresh ThemeEditor activity.
                Intent intent = new Intent(ThemeActivity.this, ThemeEditor.class);
                startActivity(intent);
            }
        });

        // handler and showAdRunnable are set at construction, before onCreate, although declared
        // further down. The ad check runs once, 3 seconds after creation, unless the activity
        // pauses first; onResume does not post it again.
        handler.postDelayed(showAdRunnable, 3000);
    }

    @Override
    protected void onDestroy() {
        // Clears the listener and the view, label, tab and animator fields so this activity no
        // longer references them once destroyed.
        createNewButton.setOnClickListener(null);
        createNewButton = null;

        newThemesLabel = null;
        newThemesTab = null;
        pulseAnimator = null;

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // The pulse stops on pause and onResume does not restart it; the label text is then set to
        // black.
        if (pulseAnimator != null) {
            pulseAnimator.end();
            pulseAnimator.cancel();

            if (newThemesLabel != null) {
                newThemesLabel.setTextColor(Color.BLACK);
            }
        }

        handler.removeCallbacks(showAdRunnable);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks the application to show an ad only if one is ready.
     */
    private Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            FynGeezApp.getInstance().showAdIfReady();
        }
    };
    private Handler handler = new WeakHandler<>(this);


    @Override
    protected void onStop() {
        super.onStop();
    }
}
