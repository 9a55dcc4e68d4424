/*
 * Shows the skins of one theme type as a grid, with a row of category chips that filter it.
 * onActivityCreated builds the adapter and its selection listener, and loadSkins, called from
 * there and from onResume, reads skins on a background thread and posts them back to set allSkins,
 * rebuild the chips and refilter. For type 1, becoming visible and the reload chip call
 * fetchOnlineThemes, which either reloads from the cached file or downloads it, with this fragment
 * receiving onSuccess or onError. Choosing a skin writes its gid to the "selected_theme"
 * preference, which is read back into selectedGid.
 */
package com.raltetra.fyngeez;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.raltetra.fyngeez.skins.PreviewManager;
import com.raltetra.fyngeez.skins.SkinListAdapter;
import com.raltetra.fyngeez.ui.Skin;
import com.raltetra.fyngeez.ui.SkinManager;
import com.raltetra.fyngeez.utils.AsyncRunner;
import com.raltetra.fyngeez.utils.BackgroundExecutor;
import com.raltetra.fyngeez.utils.ColorUtils;
import com.raltetra.fyngeez.utils.FileDownloadTask;
import com.raltetra.fyngeez.utils.ServerAddress;
import com.google.android.material.chip.Chip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the listener for its own FileDownloadTask, so download results arrive in onSuccess and
 * onError below.
 */
public class ThemesFragment extends Fragment implements FileDownloadTask.DownloadListener {

    /**
     * Created only in onCreateView when ads are allowed today, and destroyed in onDestroy.
     */
    private AdView adView;
    /**
     * Delegates to the application instance; called after a built-in skin is chosen and after the
     * editor is opened.
     */
    private void showAdIfReady() {
        FynGeezApp.getInstance().showAdIfReady();
    }

    /**
     * Full list for the current type, replaced as a whole by each loadSkins result;
     * onActivityCreated sets an empty list so it is non-null before the first load.
     */
    private List<Skin> allSkins;
    /**
     * Bundle key under which newInstance stores the theme type.
     */
    private static String ARG_TYPE_KEY = "theme.fragment.arg.type";
    /**
     * 0 is the page whose adapter is registered with PreviewManager; 1 is the page that gets a
     * reload chip and online fetching.
     */
    public int themeType = 0;

    private Skin selectedSkin;
    Skin defaultSkin = null;

    RecyclerView themeList;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    LinearLayout categoryContainer;
    /**
     * Distinct category names in first-seen order, with "All" put in front when there are two or
     * more.
     */
    private ArrayList<String> categories = new ArrayList<>();
    /**
     * Text of the chosen chip; "All" shows every skin, any other value must equal a skin's
     * category exactly.
     */
    private String selectedCategory = "All";
    /**
     * Reused list handed to the adapter; cleared and refilled on each filter.
     */
    private ArrayList<Skin> filteredSkins = new ArrayList<>();

    private View emptyView;
    private ProgressBar progressBar;

    /**
     * Rebuilds filteredSkins from allSkins and pushes it to the adapter. It can only show the
     * empty view, never hide it, so loadSkins hides it beforehand. With no adapter, as after
     * onDestroyView, the empty view is shown if it still exists.
     */
    private void filterSkins() {
        filteredSkins.clear();
        if (ThemesFragment.this.selectedCategory.equals("All")) {
            filteredSkins.addAll(allSkins);
        } else {
            for (int i = 0; i < allSkins.size(); i++) {
                if (allSkins.get(i).category.equals(ThemesFragment
                        .this.selectedCategory)) {
                    filteredSkins.add(allSkins.get(i));
                }
            }
        }
        if (ThemesFragment.this.adapter != null) {
            ThemesFragment.this.adapter.setSkins(filteredSkins);
        }
        // Example: a category whose skins are all filtered out leaves zero items, so the empty
        // view appears.
        if (ThemesFragment.this.adapter == null || ThemesFragment
                .this.adapter.getItemCount() == 0) {
            if (ThemesFragment.this.emptyView != null) {
                ThemesFragment.this.emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The type is read back from the arguments in onActivityCreated and onResume.
     */
    public static ThemesFragment newInstance(int type) {
        ThemesFragment fragment = new ThemesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE_KEY, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resolves a color resource against the application context, so no attached activity is
     * needed.
     */
    public static int getColor(int id) {
        return ContextCompat.getColor(FynGeezApp.getInstance(), id);
    }

    /**
     * Fills categoryContainer with one chip per category, reusing existing children by index and
     * creating Chips only for the extra ones. Returns at once when the container is null, before
     * onCreateView or after onDestroyView.
     */
    private void buildCategoryChips() {
        if (categoryContainer == null)return;
        categories.clear();
        if (allSkins != null) {
            for (int i = 0; i < allSkins.size(); i++) {
                if (!categories.contains(allSkins.get(i).category)) {
                    categories.add(allSkins.get(i).category);
                }
            }
        }
        // Example: skins all in "Classic" give one chip and no "All"; skins in "Classic" and
        // "Dark" give "All", "Classic", "Dark".
        if (categories.size() > 1) {
            categories.add(0, "All");
        }

        // Number of children before this pass, used to decide which chips are reused and which are
        // hidden.
        int childCount = categoryContainer.getChildCount();
        // Shared by every chip: clears the selection on all children, marks the tapped one, and
        // filters by its text.
        View.OnClickListener chipClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < ThemesFragment.this.categoryContainer
                        .getChildCount(); i++) {
                    ThemesFragment.this.categoryContainer.getChildAt(i)
                            .setSelected(false);
                }
                v.setSelected(true);
                ThemesFragment.this.selectedCategory = ((TextView) v)
                        .getText().toString();
                ThemesFragment.this.filterSkins();
            }
        };

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 4dp on each side, converted to pixels with the application's resources.
        lp.rightMargin = ColorUtils.dpToPx(4,
                FynGeezApp.getInstance().getResources());
        lp.leftMargin = ColorUtils.dpToPx(4,
                FynGeezApp.getInstance().getResources());

        //fresh colors
        shuffleColors();


        for (int i = 0; i < categories.size(); i++) {
            CheckBox chip;
            // A child at index i is reused and made visible again, because an earlier pass may
            // have hidden it.
            if (childCount > 0 && i < childCount) {
                chip = (Chip) categoryContainer.getChildAt(i);
                chip.setVisibility(View.VISIBLE);
            } else {
                // New chips use the activity, so the fragment must be attached; requireActivity
                // throws otherwise.
                chip = new Chip(requireActivity());
                chip.setSingleLine();
                chip.setAllCaps(true);
                categoryContainer.addView(chip, lp);
            }
            // Listener and text are set on reused chips as well, because the hide step clears the
            // listeners of chips that fall past the end.
            chip.setClickable(true);
            chip.setOnClickListener(chipClickListener);
            chip.setText(categories.get(i));
        }

        // switch off excess unused categories
        if (childCount > categories.size()) {
            // Hides indices from categories.size() to childCount - 1; for example, 5 children and 3
            // categories hides indices 3 and 4. Clearing the listener stops hidden chips from
            // changing the filter.
            for (int i = 0; i < (childCount - categories.size()); i++) {
                categoryContainer.getChildAt(categories.size() + i)
                        .setVisibility(View.GONE);
                categoryContainer.getChildAt(categories.size() + i)
                        .setOnClickListener(null);
            }
        }

        // On the online page a reload chip is inserted at index 0; tapping it forces a download
        // that skips the cache age check.
        if (themeType == 1) {
            TextView reloadChip = new Chip(requireActivity());
            reloadChip.setAllCaps(true);
            categoryContainer.addView(reloadChip, 0, lp);
            reloadChip.setText("RELOAD");
            reloadChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchOnlineThemes(true);
                }
            });
        }
    }


    /**
     * load skins from system
     */
    private void loadSkins() {
        // The skin list is read on a background thread and applied inside the runnable posted
        // through AsyncRunner, so allSkins and the views are only changed there.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Uses themeType as it stands when the task runs, not when it was queued.
                final List<Skin> skins = SkinManager.getInstance(getActivity())
                        .getSkins(themeType);
                AsyncRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned even after onDestroyView; the null checks on adapter and
                        // emptyView, and the container check in buildCategoryChips, then skip the
                        // view updates.
                        allSkins = skins;
                        if (adapter != null) {
                            // The full list is set before the selection is restored; filterSkins
                            // below then replaces it with the filtered list.
                            adapter.setSkins(allSkins);
                            // The selection is restored from selectedGid, which onActivityCreated
                            // and onResume read from the preferences.
                            selectedSkin = adapter.selectByGid(selectedGid);
                        }
                        // The empty view is hidden first, so filterSkins can show it again for an
                        // empty category.
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        buildCategoryChips();
                        filterSkins();

                    }
                });
            }
        });
    }

    /**
     * The lint suppression covers the anonymous FileDownloadTask subclass, which as an inner class
     * holds a reference to this fragment. The cached file is used when it exists and the last
     * stamped download is under 10 hours old (10 * 60 * 60 * 1000 = 36,000,000 ms); otherwise, or
     * when force is true, a download starts. Example: a stamp 3 hours old with the file present
     * just calls loadSkins, while one 11 hours old downloads again.
     */
    @SuppressLint("StaticFieldLeak")
    private void fetchOnlineThemes(boolean force) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance());
        // Defaults to 0 when never stored, so the first unforced call always downloads.
        long last = prefs.getLong("last_online_theme_check", 0);
        if (!force && System.currentTimeMillis() - last < 10 * 60 * 60 * 1000
                && SkinManager.getInstance(FynGeezApp.getInstance())
                .onlineSkinsFile.exists()) {
            loadSkins();
        } else {
            // The task downloads into onlineSkinsTempFile; onSuccess copies it to onlineSkinsFile
            // only when it is non-empty, so an empty download leaves the cache as it was.
            new FileDownloadTask(ServerAddress.resolve("https://themes.example/third_party_theme.xml"),
                    "https://drive.google.com/uc?export=download&id=DRIVE_FILE_ID",
                    SkinManager.onlineSkinsTempFile, ThemesFragment.this) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Progress is shown before the download starts; onError and onSuccess hide
                    // it.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }.execute();
        }
    }

    public ThemesFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_themes, container, false);

        themeList = view.findViewById(R.id.theme_rv);

        this.categoryContainer = view.findViewById(R.id
                .catagoryContainer);

        this.progressBar = view.findViewById(R.id.progressBar);
        this.emptyView = view.findViewById(R.id.emptyView);
        // Tapping the empty view forces an online download, on either page type.
        this.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchOnlineThemes(true);
            }
        });

        // adView stays null when ads are not allowed today, which is why onDestroy checks it.
        if (FynGeezApp.getInstance().isAdAllowedToday()) {
            adView = new AdView(FynGeezApp.getInstance(), "YOUR_PLACEMENT_ID",
                    AdSize.RECTANGLE_HEIGHT_250);

            FrameLayout adContainer = view.findViewById(R.id.theme_ad_container);
            adContainer.addView(adView);
            // Only clicks are reported back, through recordAdShown; load errors, loads and
            // impressions are ignored.
            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                    FynGeezApp.getInstance().recordAdShown();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            // Request an ad
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());

        }

        return view;
    }

    // Releases the list, the adapter, the category chips and the skin resources.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References are nulled here. onActivityCreated needs themeList from onCreateView, so it
        // must run after the view exists.
        if (themeList != null) {
            themeList.setAdapter(null);
            themeList.destroyDrawingCache();
            themeList.getRecycledViewPool().clear();
            themeList = null;
        }

        if (adapter != null) {
            // Lets the adapter free its resources before it is dropped; onActivityCreated creates
            // a new one when the view is rebuilt.
            adapter.release();
            adapter = null;
        }

        if (categoryContainer != null) {
            View v;
            for (int k = 0; k < categoryContainer.getChildCount(); k++) {
                v = categoryContainer.getChildAt(k);
                // Listeners are cleared before removal, so the chips drop the click listener,
                // which as an inner class refers to this fragment.
                v.setBackgroundResource(0);
                v.setOnClickListener(null);
            }
            categoryContainer.removeAllViews();
            categoryContainer.destroyDrawingCache();
            categoryContainer = null;
        }

        emptyView = null;
        prefsEditor = null;
        progressBar = null;
        prefs = null;
        // Clears PreviewManager's adapter, which onActivityCreated sets for type 0.
        PreviewManager.getInstance().setAdapter(null);
        SkinManager.getInstance(FynGeezApp.getInstance())
                .releaseExternalResources();
    }

    // Destroys the banner ad.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    // Reloads the skins each time the fragment becomes active.
    @Override
    public void onResume() {
        super.onResume();
        // Rereads the type so loadSkins below uses it.
        if (getArguments() != null && getArguments().containsKey(ARG_TYPE_KEY)) {
            themeType = getArguments().getInt(ARG_TYPE_KEY);
        }
        loadSkins();

        prefs = PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance());
        // When nothing is saved, defaults to the gid Skin.getGid builds from "iLike" and the
        // package name.
        selectedGid = prefs.getString("selected_theme", Skin.getGid("iLike", getActivity().getPackageName()));
    }

    /**
     * Created in onActivityCreated and released in onDestroyView, so it is null between those and
     * every use checks it.
     */
    private SkinListAdapter adapter;

    // Online themes are fetched once the online page becomes visible.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && themeType == 1) {
            fetchOnlineThemes(false);
        }
    }

    @Override
    public void onError(int errorCode) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (adapter != null && adapter.getItemCount() == 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        Toast.makeText(FynGeezApp.getInstance(),
                "Error downloading online information",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(File downloadedFile) {
        // An empty download is reported as an error: nothing is copied and the timestamp is not
        // written. On IOException the timestamp is also left unchanged and the error reported.
        if (downloadedFile.length() > 0) {
            try {
                ColorUtils.copyFile(downloadedFile,
                        SkinManager.onlineSkinsFile);
                // loadSkins is only called once the copy has succeeded.
                loadSkins();
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences
                        (FynGeezApp.getInstance()).edit();
                // Because the stamp is written only here, fetchOnlineThemes reuses the cache for
                // 10 hours after a successful non-empty download, and retries on the next call
                // after any failure.
                editor.putLong("last_online_theme_check", System
                        .currentTimeMillis());
                editor.apply();

            } catch (IOException e) {
                e.printStackTrace();
                onError(0);
            }
        } else {
            onError(0);
        }
    }


    /*******************************
     * colors
     *******************************/
    private ArrayList<Integer> colors;

    /**
     * Resolves the same 16 color resources each time, reusing the list instance, then randomizes
     * their order.
     */
    public void shuffleColors() {
        if (colors == null) {
            colors = new ArrayList<Integer>();
        } else {
            colors.clear();
        }
        colors.add(getColor(R.color.red_800));
        colors.add(getColor(R.color.md_orange_800));
        colors.add(getColor(R.color.md_lime_700));
        colors.add(getColor(R.color.md_amber_800));
        colors.add(getColor(R.color.md_green_500));
        colors.add(getColor(R.color.md_light_blue_800));
        colors.add(getColor(R.color.md_blue_700));
        colors.add(getColor(R.color.md_pink_800));
        colors.add(getColor(R.color.md_green_700));
        colors.add(getColor(R.color.red_500));
        colors.add(getColor(R.color.md_green_800));
        colors.add(getColor(R.color.md_blue_800));
        colors.add(getColor(R.color.md_cyan_700));
        colors.add(getColor(R.color.md_deep_orange_600));
        colors.add(getColor(R.color.md_indigo_800));
        colors.add(getColor(R.color.md_indigo_500));

        Collections.shuffle(colors);
    }


    /**
     * Gid of the saved skin, used by loadSkins to restore the adapter's selection.
     */
    private String selectedGid;

    // Creates the skin adapter and attaches it to the list.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read before the PreviewManager check and the first loadSkins, both of which depend on
        // the type.
        if (getArguments() != null && getArguments().containsKey(ARG_TYPE_KEY)) {
            themeType = getArguments().getInt(ARG_TYPE_KEY);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance());
        selectedGid = prefs.getString("selected_theme",
                Skin.getGid("iLike", FynGeezApp.getInstance().getPackageName()));

        // One editor is kept and reused by the selection listener for every save.
        prefsEditor = prefs.edit();
        // theme designs
        allSkins = new ArrayList<Skin>();

        adapter = new SkinListAdapter(
                requireActivity(), new SkinListAdapter.SkinActionListener() {
            @Override
            public void onSkinSelected(Skin skin) {
                // Set even when nothing gets saved, such as for an installed online skin with no
                // installed copy found.
                selectedSkin = skin;
                // An installed online skin saves the gid of its installed copy, and nothing is
                // saved if no copy is found. An installed external skin is saved directly. An
                // uninstalled online skin opens the Play Store; an uninstalled external skin does
                // nothing. Only built-in skins call showAdIfReady.
                if (selectedSkin.online || selectedSkin.external) {
                    if (selectedSkin.installed) {
                        Skin installedSkin = null;
                        if (selectedSkin.online) {
                            installedSkin = SkinManager.getInstance(FynGeezApp.getInstance()).findInstalledSkin(selectedSkin);
                        } else {
                            installedSkin = selectedSkin;
                        }
                        if (installedSkin == null) {
                            return;
                        }
                        prefsEditor.putString("selected_theme", installedSkin.reGid());
                        prefsEditor.apply();
                    } else {
                        if (selectedSkin.online) {
                            ColorUtils.openPlayStore(getActivity(), selectedSkin.onlinePackageName);
                        }
                    }
                } else {
                    prefsEditor.putString("selected_theme", skin.gid());
                    prefsEditor.apply();
                    showAdIfReady();
                }
            }

            @Override
            public void onEdit(int position) {
                // A position with no skin does nothing.
                editSkin = adapter.getSkinAt(position);
                if (editSkin == null) return;

                // go to theme editor
                Intent intent = new Intent(getActivity(), ThemeEditor.class);
                // The editor receives the skin's gid under "extra_skin_name".
                intent.putExtra("extra_skin_name", editSkin.gid());

                startActivity(intent);

                showAdIfReady();
            }
        });
        // Only the type 0 page shares its adapter with PreviewManager.
        if (themeType == 0) {
            PreviewManager.getInstance().setAdapter(adapter);
        }
        // Column count comes from the theme_adapter_column integer resource.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), FynGeezApp.getInstance().getResources().getInteger(R.integer.theme_adapter_column));
        themeList.setLayoutManager(gridLayoutManager);
        // themeList comes from onCreateView, which runs before this callback; after onDestroyView
        // it is null until the view is rebuilt.
        themeList.setAdapter(adapter);

        // First load for this view; onResume loads again each time the fragment resumes.
        loadSkins();
    }

    /**
     * Static, so it is shared by all instances and keeps the last skin sent to ThemeEditor after
     * this fragment is gone.
     */
    private static Skin editSkin = null;
}
