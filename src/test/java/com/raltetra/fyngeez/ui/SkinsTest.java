/*
 * Robolectric tests for skins: choosing one through the selected_theme preference, listing
 * built-in skins and installed theme packs, writing a skin file and reading it back, colours taken
 * from an app theme, preview saving, resource name splitting, and removal of a chosen pack. The
 * qualifiers fix screen size and density so painted colours and key positions come out the same on
 * every run. SkinManager keeps a static instance, so setUp clears it before each test and
 * getInstance builds a new one against the current application.
 */
package com.raltetra.fyngeez.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.raltetra.fyngeez.ImeHarness.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.ContextThemeWrapper;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.ImeHarness;
import com.raltetra.fyngeez.data.SkinStore;
import com.raltetra.fyngeez.layout.GeezKeyboard;
import com.raltetra.fyngeez.resnames.ResourceNames;
import com.raltetra.fyngeez.utils.PreviewSaveTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w392dp-h850dp-xhdpi")
public class SkinsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the singleton would keep the previous test's application otherwise
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
    }

    @Test
    public void chosenSkinPaintsTheKeysWithItsDrawables() {
        FGKeyboardView keyboard = new ImeHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE).keyboardView();
        // commit writes the preference at once, and idle lets the view react before it is painted;
        // the colour sets show which skin's drawables were used.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("selected_theme", Skin.getGid("Glossy", app.getPackageName())).commit();
        idle();
        Set<Integer> glossy = KeyboardHarness.paint(keyboard).colours();
        assertTrue(glossy.toString(), glossy.contains(0xFFFAFAFA)); // whitish_rect_normal_xml
        assertTrue(glossy.toString(), glossy.contains(0xFFB5B5BA)); // whitish_rect_special_xml

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("selected_theme", Skin.getGid("Sublime", app.getPackageName())).commit();
        idle();
        Set<Integer> sublime = KeyboardHarness.paint(keyboard).colours();
        assertTrue(sublime.toString(), sublime.contains(0xFFF5F5F5)); // sublim_button
        // Glossy's normal key colour must be gone, so the old skin's drawables were replaced and
        // not only added to.
        assertFalse(sublime.toString(), sublime.contains(0xFFFAFAFA));
    }

    @Test
    public void builtInSkinsAreListedAndTheChosenOneSurvivesRebuilds() {
        SkinManager manager = SkinManager.getInstance(app);
        List<String> names = new ArrayList<>();
        for (Skin skin : manager.getSkins(0)) {
            names.add(skin.name);
            // Plain Color skins must keep key text at a contrast ratio of at least 4.5 to 1
            // against the background.
            if ("Plain Color".equals(skin.category)) // keys drawn in the background colour
                assertTrue(skin.name, androidx.core.graphics.ColorUtils.calculateContrast(
                        skin.normalKeyTextColor, skin.backgroundColor) >= 4.5);
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Sublime", "Sublime red", "Glossy",
                "leather", "bordered - FynGeez", "plain - FynGeez")));
        // The default skin stays iLike whatever is selected.
        assertEquals("iLike", manager.getDefaultSkin().name);

        manager.setSelectedSkin(manager.getSkinByGid(Skin.getGid("Glossy", app.getPackageName())));
        // Listing again and reloading must not reset the selection; the application's current skin
        // must still be Glossy afterwards.
        manager.getSkins(0); // e.g. the theme list opens
        manager.reload();
        assertEquals("Glossy", FynGeezApp.getInstance().getSkin().name);
    }

    @Test
    public void savedSkinReadsBackAndIsFoundByGid() throws Exception {
        // Each field is given a value that differs from a fresh Skin, so the read-back proves it
        // was written.
        Skin skin = new Skin("My sky");
        skin.backgroundColor = 0xFF204060;
        skin.normalKeyTextColor = 0xFFFFEE00;
        skin.keySpace = 0.3f;
        skin.subPosition = Skin.SubPosition.POSITION_TOPRIGHT;
        File file = new File(app.getFilesDir(), "skins" + File.separator + skin.name + ".skn");
        // The skins folder is created first so the file has a parent to be written into.
        file.getParentFile().mkdirs();
        SkinFiles.writeSkin(skin, file); // as the theme editor saves
        Skin read = SkinFiles.readSkin(file);
        // On Linux, /proc/self/fd lists this process's open descriptors; none may resolve to the
        // skin file, so both write and read closed their streams.
        for (File fd : new File("/proc/self/fd").listFiles()) // the file is closed again
            assertFalse(file.getCanonicalPath().equals(fd.getCanonicalPath()));
        assertEquals("My sky", read.name);
        assertEquals(0xFF204060, read.backgroundColor);
        assertEquals(0xFFFFEE00, read.normalKeyTextColor);
        assertEquals(0.3f, read.keySpace, 0f);
        assertEquals(Skin.SubPosition.POSITION_TOPRIGHT, read.subPosition);

        // Once a saved skin is added to the store, getSkinByGid finds it and marks it deletable.
        SkinStore.addSkin(skin);
        Skin found = SkinManager.getInstance(app).getSkinByGid(skin.gid());
        assertEquals("My sky", found.name);
        assertEquals(0xFF204060, found.backgroundColor);
        assertTrue(found.skinDeletable);

        // A skin with no file on disk is still found by its gid, built from its name and the app's
        // package, and comes back as the same object.
        Skin unsaved = new Skin("Not written");
        SkinStore.addSkin(unsaved);
        assertSame(unsaved, SkinManager.getInstance(app).getSkinByGid(Skin.getGid("Not written", app.getPackageName())));
    }

    @Test
    public void themePackWithoutAppNameIsListedUnderItsLabel() {
        String pack = "org.example.skypack";
        installThemePack(pack, "Sky pack");

        List<String> names = new ArrayList<>();
        for (Skin skin : SkinManager.getInstance(app).getSkins(0))
            names.add(skin.name + (skin.external ? "@" + skin.externalPackage : ""));
        assertTrue(names.toString(), names.contains("Sky pack@" + pack));
        assertTrue(names.toString(), names.contains("Glossy"));
    }

    @Test
    public void adaptiveSkinTakesTheTextColourOfTheAppsTheme() {
        // a light theme whose primary text colour is a colour state list (default #DE000000)
        ContextThemeWrapper appTheme = new ContextThemeWrapper(app, android.R.style.Theme_Material_Light);
        // getColor on textColorPrimary, which is a colour state list here, yields its default
        // colour; the TypedArray is recycled after use.
        TypedArray attrs = appTheme.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int textColour = attrs.getColor(0, 0);
        attrs.recycle();
        Skin adaptive = null;
        for (Skin skin : SkinManager.getInstance(app).getSkins(0))
            if (skin.isDynamic && skin.dynamicThemeType == 1) adaptive = skin;
        SkinManager.applyDynamicColors(adaptive, appTheme);  // as for the app being typed into
        // Compared as hex strings so that a failure prints readable colours.
        assertEquals(Integer.toHexString(textColour), Integer.toHexString(adaptive.normalKeyTextColor));
    }

    @Test
    public void previewIsDrawnWithTheKeysOfItsOwnSkin() {
        Skin glossy = SkinManager.getInstance(app).getSkinByGid(Skin.getGid("Glossy", app.getPackageName()));
        ResizableKeyboardView view = new ResizableKeyboardView(app);        // as PreviewManager's shared view
        // The shared view starts with a keyboard built for a default Skin. The task runs on this
        // thread, so the file and the rebuilt keyboard are ready when it returns.
        view.setKeyBoard(new GeezKeyboard("am", false, new KeyboardMetrics(720, 480, new Skin())));
        new PreviewSaveTask(glossy, 0, view).run();                         // the preview worker's job: draw and save
        assertTrue(glossy.previewFile().length() > 0);
        GeezKeyboard own = new GeezKeyboard("am", false, new KeyboardMetrics(720, 480, glossy));
        own.build();
        // Key 1 must match a keyboard built with Glossy's metrics to within 0.5 px, so the preview
        // was laid out for its own skin and not the view's old one.
        Key drawn = view.getKeyboard().getKeys()[1], wanted = own.getKeys()[1];
        assertEquals(wanted.x, drawn.x, 0.5f);
        assertEquals(wanted.width, drawn.width, 0.5f);
    }

    @Test
    public void gifBackgroundNameSplitsIntoNameAndRawType() {
        String[] parts = new String[2];
        // The caller's two-element array is filled with the name and then the type, and is
        // overwritten on reuse.
        ResourceNames.splitQualifiedName(ResourceNames.keyboardBackgroundGif, parts);
        assertArrayEquals(new String[]{"keyboard_background", "raw"}, parts);
        ResourceNames.splitQualifiedName(ResourceNames.stripeColor, parts);
        assertArrayEquals(new String[]{"stripe_color", "color"}, parts);
    }

    @Test
    public void chosenThemePackThatIsRemovedLeavesTheKeyboardTyping() {
        String pack = "org.example.gonepack";
        Intent themes = installThemePack(pack, "Gone pack");
        // The harness starts with the pack's gid as the selected theme, so the current skin is
        // external.
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, "selected_theme", Skin.getGid("Gone pack", pack));
        assertTrue(FynGeezApp.getInstance().getSkin().external);

        // the theme screen lets go of the pack's resources as it closes; then the pack is uninstalled
        SkinManager.getInstance(app).releaseExternalResources();
        // The pack's resolve info and the package itself are both removed; focusing a field and
        // typing must still put the text in the field.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(themes, pack);
        shadowOf(app.getPackageManager()).deletePackage(pack);
        h.focus(InputType.TYPE_CLASS_TEXT);
        h.type("ሰ ");
        assertEquals("ሰ ", h.text());
    }

    /** Installs a theme pack with no resources of its own that answers the theme-pack intent under label. */
    private Intent installThemePack(String pack, String label) {
        // Installs a package with only package and application info; a resolve info for the theme
        // action carries the label as nonLocalizedLabel, which the listing test shows becomes the
        // skin name. The intent is returned so a caller can later remove the resolve info again.
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pack;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pack;
        packageInfo.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = pack;
        resolveInfo.activityInfo.name = pack + ".Theme";
        resolveInfo.activityInfo.applicationInfo = appInfo;
        resolveInfo.nonLocalizedLabel = label;
        Intent themes = new Intent("com.raltetra.fyngeez.ACTION_THIRD_PARTY_THEME");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(themes, resolveInfo);
        return themes;
    }
}
