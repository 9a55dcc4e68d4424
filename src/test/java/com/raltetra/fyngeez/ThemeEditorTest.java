/*
 * Exercises ThemeEditor: open() starts it for a new skin or for an existing gid, the tests change
 * swatches, brightness or the background image, and nameAndApply types a name and presses apply.
 * Apply writes skins/<name>.skn under filesDir, registers the skin with SkinManager and stores
 * "name:package" in selected_theme, while a write that fails leaves the preference as it was.
 * skinOf reads the live skin from the preview keyboard view, so edits are visible before saving.
 */
package com.raltetra.fyngeez;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.raltetra.fyngeez.ui.KeyboardViewBase;
import com.raltetra.fyngeez.ui.Skin;
import com.raltetra.fyngeez.ui.SkinManager;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The theme editor: make, rename, save and apply a skin; brightness; background image. */
@RunWith(RobolectricTestRunner.class)
public class ThemeEditorTest {
    private final FynGeezApp app = (FynGeezApp) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final String pkg = app.getPackageName();

    /**
     * With a gid the editor loads that skin and fills in its name; with null it starts a new skin.
     */
    private ThemeEditor open(String gid) {
        Intent i = new Intent(app, ThemeEditor.class);
        if (gid != null) i.putExtra("extra_skin_name", gid);
        return Robolectric.buildActivity(ThemeEditor.class, i).setup().get();
    }

    private static Skin skinOf(ThemeEditor e) {
        return ((KeyboardViewBase) e.findViewById(R.id.kb_view)).getSkin();
    }

    private static void nameAndApply(ThemeEditor e, String name) {
        ((EditText) e.findViewById(R.id.theme_name_et)).setText(name);
        e.findViewById(R.id.btn_apply).performClick();
    }

    @Test
    public void newSkinIsSavedAppliedAndRenamedUnderItsNewId() {
        ThemeEditor e = open(null);
        ViewGroup swatches = e.findViewById(R.id.bgColorContainer);
        swatches.getChildAt(3).performClick();
        // Each swatch carries its colour as its tag, and the saved skin's background must equal
        // it.
        int colour = (int) swatches.getChildAt(3).getTag();
        nameAndApply(e, "Sunset");
        assertTrue(new File(app.getFilesDir(), "skins/Sunset.skn").exists());
        assertEquals("Sunset:" + pkg, prefs.getString("selected_theme", null));
        Skin saved = SkinManager.getInstance(app).getSkinByGid("Sunset:" + pkg);
        assertEquals(colour, saved.backgroundColor);

        // Reopening by gid and renaming stores the skin under the new gid "Dusk:" plus the
        // package, and selected_theme follows the new gid.
        ThemeEditor again = open("Sunset:" + pkg);
        assertEquals("Sunset", ((EditText) again.findViewById(R.id.theme_name_et)).getText().toString());
        nameAndApply(again, "Dusk");
        assertEquals("Dusk:" + pkg, prefs.getString("selected_theme", null));
        assertEquals("Dusk", SkinManager.getInstance(app).getSkinByGid("Dusk:" + pkg).name);
    }

    @Test
    public void brightnessBarShowsAndSetsTheMask() {
        ThemeEditor e = open(null);
        SeekBar brightness = e.findViewById(R.id.brightness_seekBar);
        assertEquals("no mask means full brightness", 100, brightness.getProgress());
        assertEquals(0, Color.alpha(skinOf(e).backgroundMask));
        brightness.setProgress(60);
        // Brightness p gives a black mask with alpha (100 − p) % of 255: 60 leaves 40 %, which is
        // 102.
        assertEquals(102, Color.alpha(skinOf(e).backgroundMask));    // 40 % black
    }

    @Test
    public void backgroundImageComesThroughTheCropper() throws Exception {
        ThemeEditor e = open(null);
        // pick_bg starts the cropper for a result with request code 203, and the cropper in turn
        // asks for an image with ACTION_GET_CONTENT.
        e.findViewById(R.id.pick_bg).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(e).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 900×300 PNG in cacheDir is the picked image, passed back as a file Uri in the
            // result data.
            Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImeHarness.waitFor("the cropper's answer", cropper::isFinishing);     // it crops on its own thread
        assertTrue("cropper did not answer", cropper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());

        // Handing the cropper's result intent to the editor copies the image under skins/ and
        // records its relative path in backgroundImagePath.
        shadowOf(e).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        Skin skin = skinOf(e);
        assertTrue(skin.backgroundImagePath, new File(app.getFilesDir(), "skins/" + skin.backgroundImagePath).length() > 0);
        // With an image set, brightness drops to 70, so the mask alpha is 30 % of 255, 76.5, kept
        // as 76.
        assertEquals(70, ((SeekBar) e.findViewById(R.id.brightness_seekBar)).getProgress());
        assertEquals(76, Color.alpha(skin.backgroundMask));
        // special keys and icons keep the colours taken from the image's palette
        assertEquals(com.raltetra.fyngeez.utils.ColorUtils.lighten(skin.normalKeyTextColor, 15), skin.specialKeyTextColor);
        assertEquals(skin.normalKeyTextColor, skin.func_key_icon_color);
    }

    @Test
    public void skinThatCannotBeWrittenIsNeitherReportedSavedNorApplied() {
        String before = prefs.getString("selected_theme", null);
        // The '/' in the name makes the target skins/Day/Night.skn, a folder that does not exist,
        // so the write fails and an error toast shows.
        nameAndApply(open(null), "Day/Night");      // no folder "Day" under skins
        assertFalse(new File(app.getFilesDir(), "skins/Day/Night.skn").exists());
        assertEquals("Error....!!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, prefs.getString("selected_theme", null));
    }
}
