/*
 * Lets the user edit the keyboard's stored settings (sound and vibration on or off, with their
 * volume and duration, the Geez layout and the theme) and write them to the "fynGeez" shared
 * preferences. onCreate reads each saved value into a field, shows it in its widget and attaches
 * listeners that change only the fields. Nothing is written until the save button runs
 * saveOrConfirm. That method saves at once unless the chosen theme differs from the saved one, in
 * which case a warning dialog must be confirmed first. saveSettings commits all the fields
 * together and closes the activity.
 */
package com.raltetra.fyngeez;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingsActivity extends Activity {

/**
 * Labels for the layout dialog and button; the position in this array is the value stored as
 * geez_layout.
 */
protected String [] layoutNames;

private SharedPreferences prefs;

/**
 * Index into layoutNames of the chosen layout, set from prefs in onCreate and later by the layout
 * dialog.
 */
protected int geezLayout;
protected boolean layoutChanged;

/**
 * 1 when enabled and 0 otherwise, saved as sound_status; vibrationStatus below follows the same
 * rule for vibration_status.
 */
private int soundStatus;

private int vibrationStatus;

/**
 * selectedTheme is the theme id picked in the radio group and savedTheme is the id read at start;
 * saving asks for confirmation only when the two differ.
 */
int selectedTheme = 0;
int savedTheme;

/**
 * Each row holds a label, a value not read here, and the theme id saved as themeid. The ids equal
 * the row positions, which onCreate relies on when it checks button themeIdOffset + savedTheme.
 */
Object [][] themes = new Object[][] {
        {"Elegant", 0, 0},
        {"Blue", 0, 1},
        {"iLike", 0, 2},
        {"Grey", 0,  3 },
        {"Blue2", 0, 4},
        {"Wood", 0, 5},
        {"Red", 0, 6},
        {"Blue3", 0, 7},
        {"white", 0, 8}
        };

/**
 * Range 0.0 to 1.0, the volume seek bar progress divided by 100.
 */
float soundVolume = 0.0f;

/**
 * Saved as vibration_duration; its seek bar maps it as progress = (duration - 10) * 3.
 */
int vibrationDuration = -1;

/**
 * Added to each theme row index to form that radio button's id; the change listener subtracts it
 * to get the row back.
 */
private int themeIdOffset = 6000; 

/**
 * Builds the layout picker list. A tap records the row index in geezLayout and relabels the
 * button, but nothing is saved until saveSettings runs.
 */
private Dialog createLayoutDialog() {

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle("Choose Geez layout");
        
        builder.setAdapter(new EthiopicListAdapter(getApplicationContext(), layoutNames), new DialogInterface.OnClickListener() {
            
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   
                    dialog.dismiss();
                    
                    geezLayout = which;
                    Button chooseGeezLayoutBtn = findViewById(R.id.chooseGeezLayoutBtn);
                    
                    chooseGeezLayoutBtn.setText(layoutNames[which]);
                    
            }
        });
        
        // 3. Get the AlertDialog from create()
        return builder.create();
        
       

        
    }


protected void setSoundEnabled(boolean isChecked) {
    
    // Any unchecked state maps to 0, so the stored flag is always 0 or 1.
    soundStatus = 0;
    
    if (isChecked) {
        soundStatus = 1;
    } 
    
}


protected void setVibrationEnabled(boolean isChecked) {
 
    vibrationStatus = 0;
    
    if (isChecked) {
        vibrationStatus = 1;
    } 
   
}

/**
 * Continue saves and finishes. Cancel only closes the dialog, leaving the activity open with its
 * unsaved choices.
 */
private Dialog createThemeWarningDialog() {

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
    // set dialog title
    alertDialogBuilder.setTitle("Warrning");
    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
 
    // set dialog message
    alertDialogBuilder
            .setMessage("Changing theme requires restarting the application. Do you want to continue? this may take around 10 seconds")
            .setPositiveButton("Continue",new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
                saveSettings();
            }
          })
        .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
            }
        });
 
    // create alert dialog
    return alertDialogBuilder.create();
    

}

/**
 * Writes every field through one editor and commits synchronously before finish(), so the values
 * are stored when the activity closes. The whole set is written even if only one value changed.
 */
protected void saveSettings() {

    SharedPreferences.Editor editor = prefs.edit();
    
    editor.putFloat("sound_volume", soundVolume);
    editor.putInt  ("vibration_duration", vibrationDuration);
    editor.putInt  ("geez_layout", geezLayout);
    editor.putInt("sound_status", soundStatus);
    editor.putInt("vibration_status", vibrationStatus);
    
    editor.putInt("themeid", selectedTheme);
    
    editor.commit();

    finish();

}

protected void saveOrConfirm() {
    
    // Only a theme change needs confirmation; all other changes save directly.
    if (selectedTheme != savedTheme) {
        
        
        Dialog dialog = createThemeWarningDialog();
        
        dialog.show();
        
    } else{
        
        saveSettings();
        
    }
    
    
}

/**
 * Shows textView2 only while the selected theme differs from the saved one. INVISIBLE keeps its
 * layout space, so the rest of the screen doesn't shift when it appears.
 */
protected void updateHintVisibility() {
    
    
    TextView textView2 = findViewById(R.id.textView2);

    if (layoutChanged) {
        textView2.setVisibility(View.VISIBLE);
    } else{
        textView2.setVisibility(View.INVISIBLE);
    }
    
}


@Override
protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.activity_settings);
    
    layoutNames = new String[]{"LAYOUT_QWERTY (\u134e\u1294\u1272\u12ad)" , "\u12a8\u1200-\u1350 (\u1201\u1209\u121d \u134a\u12f0\u120b\u1275)"};
    
    // This local shadows the field, so it is copied into this.prefs for saveSettings to use later.
    SharedPreferences prefs = getSharedPreferences("fynGeez", Context.MODE_PRIVATE);

    
    this.prefs = prefs;
  
    
    final Button saveButton = findViewById(R.id.saveBtn);
    
    LinearLayout adview = this.findViewById(R.id.adview);
    
    ImageButton infoButton = findViewById(R.id.ibtn_about); 
    
    infoButton.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            Dialog dialog = new Dialog(SettingsActivity.this);
            
            dialog.setTitle("About");
            
            TextView textView = new TextView(SettingsActivity.this);
            
            textView.setText
            (
                    Html.fromHtml(
                            "<h5>fynGeez keyboard</h5>"+
                            "<h6><u>Developer</u></h6>   Jane Doe<br>"+
                            "   developer@mail.example<br>"    
                            )
            );
            
            textView.setPadding(20, 20, 20, 20);
            
            dialog.setContentView(textView);
            
            dialog.show();
            
            
            
        }
    });
    
    saveButton.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
           saveOrConfirm();
            
        }
    });
    
    
    TextView textView2 = this.findViewById(R.id.textView2);
    
    TextView geezLaoutTitle = this.findViewById(R.id.GeezLaoutTitle);
    
   // The Ethiopic asset font is applied to the titles, check boxes and layout button so that their
   // Ethiopic-script labels render.
   Typeface ethiopicFont = Typeface.createFromAsset(getAssets(), "DroidSansEthiopic-Regular.ttf");
    
   geezLaoutTitle.setTypeface(ethiopicFont, Typeface.BOLD);
   
   TextView kbThemeTitle = this.findViewById(R.id.KBthemeTitle);
   
   kbThemeTitle.setTypeface(ethiopicFont, Typeface.BOLD);
      
    
    final SeekBar seekBar = findViewById(R.id.volumeSbar);
    // When nothing is stored, the defaults are volume 0.5 and duration 30.
    soundVolume = prefs.getFloat("sound_volume", 0.5f);
    vibrationDuration = prefs.getInt("vibration_duration", 30);
    
    // For example, volume 0.5 gives progress 50, and the listener reverses this as 50 / 100.0 =
    // 0.5.
    seekBar.setProgress((int) (soundVolume * 100));
    
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            
           soundVolume = progress / 100.0f;
            
        }
    });
    
    final SeekBar vibSeekBar = findViewById(R.id.vibrationSBar);
    // For example, duration 30 gives progress 60, and the listener's (60 / 3) + 10 returns 30.
    // Integer division makes progress 61 and 62 also give 30, so the value changes only every
    // third position.
    vibSeekBar.setProgress((vibrationDuration - 10) * 3);
    
    vibSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            
            vibrationDuration = (progress / 3) + 10;
            
        }
    });
    
    
    
    
    
    final CheckBox soundCheckBox = findViewById(R.id.soundChekBox);
    
    soundCheckBox.setTypeface(ethiopicFont);
    
    // Any non-zero stored status counts as enabled. The flag is set directly here, and the
    // listener is attached afterwards so this setChecked does not trigger it. A disabled state
    // also disables the volume bar.
    if (prefs.getInt("sound_status", 0) != 0) {
        soundCheckBox.setChecked(true);
        soundStatus = 1;
    }else {
        soundStatus = 0;
        seekBar.setEnabled(false);
    }
    
    soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            
            seekBar.setEnabled(isChecked);
            
            setSoundEnabled(isChecked);
            
            
            
            
        }
    });
    
    
      
    final CheckBox vibCheckBox = findViewById(R.id.vibCheckBox);
    
    vibCheckBox.setTypeface(ethiopicFont);
    
    // Same rule as for sound: non-zero means on, and an off state disables the duration bar.
    if (prefs.getInt("vibration_status", 0) != 0) {
        vibCheckBox.setChecked(true);
        vibrationStatus = 1;
    }else {
        vibrationStatus = 0;
        vibSeekBar.setEnabled(false);
    }
    
    vibCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                final boolean isChecked) {
            vibSeekBar.setEnabled(isChecked);
            
            setVibrationEnabled(isChecked);
            
        
        }
    });
    
    final Button chooseGeezLayoutBtn = findViewById(R.id.chooseGeezLayoutBtn);
    chooseGeezLayoutBtn.setTypeface(ethiopicFont);
    
    // The stored value must be 0 or 1 to index layoutNames on the next line.
    geezLayout = prefs.getInt("geez_layout", 0);
    
    chooseGeezLayoutBtn.setText(layoutNames[geezLayout]);
    
    chooseGeezLayoutBtn.setOnClickListener(new View.OnClickListener() {
        
        // As a field initializer, this runs once when the listener is built, so the same dialog is
        // reused on every tap.
        final Dialog myDialog = createLayoutDialog(); 
        
        @Override
        public void onClick(View v) {
            
            myDialog.show();
            
        }
    });
    
    // When no theme is stored, the default id is 2.
    savedTheme = prefs.getInt("themeid", 2);
    
    RadioGroup radioGroup = findViewById(R.id.radioGroup1);
   
    // One button per theme row, with the id the listener below turns back into the row.
    for (int row = 0; row < themes.length; row++) {
        RadioButton themeButton = new RadioButton(this);
        themeButton.setId(themeIdOffset + row);
        themeButton.setText((String) themes[row][0]);
        radioGroup.addView(themeButton);
    }
    
    // Maps the checked button's id back to its row and reads that row's theme id.
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            
            selectedTheme = (Integer) themes[id - themeIdOffset][2];
            
            layoutChanged = (selectedTheme != savedTheme);
            
            updateHintVisibility();
            
        }
    });
    
    // This runs after the listener is attached on purpose. Checking the saved button fires the
    // listener, which sets selectedTheme to savedTheme and hides the hint. Without this call,
    // selectedTheme would stay 0, and saving could ask to confirm a theme change that was never
    // made.
    radioGroup.check(themeIdOffset + savedTheme);
    
}


/**
 * The lifecycle overrides only call the superclass. Settings are written only by saveSettings, so
 * leaving the screen any other way discards the changes.
 */
@Override
@SuppressLint("NewApi")
protected void onPause() {

    super.onPause();

}

@Override
protected void onResume() {

    super.onResume();

}

@Override
protected void onDestroy() {

    super.onDestroy();

}

}
