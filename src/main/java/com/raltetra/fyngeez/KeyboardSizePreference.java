/*
 * Lets the user pick a keyboard height with a seek bar while a demo keyboard, drawn with the
 * selected theme, resizes live. sizeToScale turns the stored progress value into a scale, which
 * sets the layout's size ratio and view height before its keys are rebuilt. Only changes made by
 * the user, or the reset to the default, are saved back to preferences.
 */
package com.raltetra.fyngeez;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.raltetra.fyngeez.layout.GeezLayoutKeyboard;
import com.raltetra.fyngeez.ui.FGKeyboardView;
import com.raltetra.fyngeez.ui.KeyboardLayout;
import com.raltetra.fyngeez.ui.KeyboardMetrics;
import com.raltetra.fyngeez.ui.KeyboardViewBase;
import com.raltetra.fyngeez.ui.Skin;
import com.raltetra.fyngeez.ui.SkinManager;

public class KeyboardSizePreference extends AppCompatActivity {

    private FGKeyboardView demoKeyboard;
    SeekBar sizeSeekBar;
    private KeyboardLayout keyboard;
    SharedPreferences prefs;
    /**
     * Seek bar progress as stored in preferences; sizeToScale turns it into a scale.
     */
    int keyboardSize = 1;
    /**
     * Looks up a skin by its gid through the shared SkinManager.
     */
    private Skin loadSkin(String gid) {

        return SkinManager.getInstance(FynGeezApp.getInstance()).getSkinByGid(gid);
    }


    /**
     * Writes keyboardSize under the same key that onCreate reads. Does nothing while prefs is
     * unset.
     */
    private void saveKeyboardSize(){
        if (prefs != null) {
            // Persist the chosen size
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("keyboard_size_20.6.0", keyboardSize);
            editor.apply();
        }
    }

    /**
     * Turns keyboardSize into a scale, resizes the layout's metrics and rebuilds its keys, then
     * hands both to the demo view. changePrefs decides whether the value is saved.
     */
    private void applyKeyboardSize(boolean changePrefs) {
        if (demoKeyboard == null) {
            return;
        }
        float scale = sizeToScale(keyboardSize,getResources().getInteger(R.integer.keyboard_size_variable_max));
        if (keyboard != null) {
            keyboard.metrics.sizeRatio = scale;
            // The height follows the scale through getScaledKeyboardHeight, so the demo matches
            // the chosen size.
            int height = KeyboardViewBase.getScaledKeyboardHeight(getResources(),scale);

            keyboard.metrics.viewHeight = height;
            keyboard.rebuildKeys();
        }

        demoKeyboard.setSizeVariable(scale);
        demoKeyboard.setKeyBoard(this.keyboard);
        if (changePrefs) {
            saveKeyboardSize();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_size_preference);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Falls back to the gid of the iLike skin in this package when no theme is stored.
        String currentTheme = prefs.getString("selected_theme", Skin.getGid("iLike", getPackageName()));
        Skin skin = loadSkin(currentTheme);
        keyboardSize = prefs.getInt("keyboard_size_20.6.0", PrefKeys.DEFAULT_HEIGHT);

        sizeSeekBar = findViewById(R.id.kb_size_seekBar);

        demoKeyboard = findViewById(R.id.demo_keyboard);

        final int availableWidth = FynGeezApp.getInstance().getResources().getDisplayMetrics().widthPixels;
        // The initial metrics use the full display width and the height for the stored size.
        int height = KeyboardViewBase.getScaledKeyboardHeight(FynGeezApp.getInstance().getResources(),sizeToScale(keyboardSize, getResources().getInteger(R.integer.keyboard_size_variable_max)));
        KeyboardMetrics metrics = new KeyboardMetrics(availableWidth, height, skin);

        keyboard = new GeezLayoutKeyboard("am", true, metrics);
        demoKeyboard.setKeyBoard(keyboard);
        demoKeyboard.setSkin(skin);
        ThemeActivity.setSkinBackground(demoKeyboard, loadSkin(currentTheme));
        demoKeyboard.setShowSubKeys(true);

        // Progress changes made in code reach onProgressChanged with fromUser false, so they
        // resize the demo without saving.
        sizeSeekBar.setProgress(keyboardSize);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                keyboardSize = progress;
                // Only drags by the user are saved.
                applyKeyboardSize(fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Applies the stored size once, even if setting the progress raised no change event.
        applyKeyboardSize(false);
    }

    /**
     * Click handler that resets the size. setProgress reports fromUser false, so the default is
     * saved explicitly.
     */
    public void setDefault(View view){
        sizeSeekBar.setProgress(PrefKeys.DEFAULT_HEIGHT);
        saveKeyboardSize();
    }

    /**
     * Maps progress to scale as (size - 30) / 100 + 1. For example, 30 gives 1.0, 50 gives 1.2 and
     * 0 gives 0.7.
     */
    static public float sizeToScale(int size, float max) {
        return (float) (size -30)/100+1;
    }

    /** The keyboard's name for sizeToScale. */
    static public float toKeyboardSize(int size, int max) {
        return sizeToScale(size, max);
    }
}
