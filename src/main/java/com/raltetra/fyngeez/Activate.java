package com.raltetra.fyngeez;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltetra.fyngeez.utils.SetupPrivacyNotification;

import java.util.List;

/**
 * Determine if our keyboard is enabled by the user, and is set as the default keyboard.
 * <p>
 * If our keyboard is not activated, provide a means for the user to activate it, and
 * then optionally set it as the default keyboard.  If our keyboard is already activated
 * but not set as the default keyboard, provide only an option to set it as the default.
 */
public class Activate extends AppCompatActivity implements View.OnClickListener {

	//## Views
	Button
		activateButton,
		setDefaultButton;

	//## State
	private boolean
		imeEnabled,		// Indicates if our keyboard is enabled
		imeDefault;		// Indicates if our keyboard is set as the default
	private String
		imeId;

	//## Animation
	private ValueAnimator
		pulseAnimator;

//==============================================================================
// Private Methods
//==============================================================================


	//##------------------
	//## updatePulse
	//##------------------
	/**
	 * Animate the appropriate button by pulsing it.
	 * @param animatedValue the current extra scale added to the button
	 */
	private void updatePulse(float animatedValue) {
		// The pulse targets whichever step is still pending, with activation first. Once both
		// steps are done, the animator cancels itself from inside its own update.
		if (!imeEnabled) {
			activateButton.setScaleX(1.0f + animatedValue);
			activateButton.setScaleY(1.0f + animatedValue);
		}
		else if (!imeDefault) {
			setDefaultButton.setScaleX(1.0f + animatedValue);
			setDefaultButton.setScaleY(1.0f + animatedValue);
		}
		else {
			pulseAnimator.cancel();
		}
	}


	//##------------------
	//## resetButtonScale
	//##------------------
	/**
	 * Reset the scale of a button in case it was left scaled.
	 * The pulsing increases the scale, so it needs to get reset so it is returned to the
	 * original size when the system redraws the view.
	 * @param button the button to reset
	 */
	private void resetButtonScale(Button button) {
			button.setScaleX(1.0f);
			button.setScaleY(1.0f);
	}


	//##------------------
	//## showImePicker
	//##------------------
	/**
	 * Display a popup window which lists the enabled keyboards, and allows the user to change
	 * the one currently in use.
	 */
	private void showImePicker() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showInputMethodPicker();
		// The picker is only shown at this point and the user has not chosen yet. The choice is
		// picked up by the refresh in onWindowFocusChanged once the picker closes.
		refreshState();
	}

	//##------------------
	//## openSettings
	//##------------------
	/**
	 * Open the system installed keyboards page.  When the user navigates back from there,
	 * refreshState will get called.
	 */
	private void openSettings() {
		Intent mainIntent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
		startActivity(mainIntent);
		startActivity(new Intent(this, SetupPrivacyNotification.class));
		// Settings has not been visited yet here. The result is read by the refresh in onResume on
		// return.
		refreshState();
	}

	//##------------------
	//## openHelp
	//##------------------
	/**
	 * Open the help page.
	 */
	private void openHelp(){
		Intent mainIntent = new Intent(this, FynGeezHelp.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
	}

	//##------------------
	//## refreshState
	//##------------------
	/**
	 * Query the system keyboard list to get the relevant information required to set
	 * the views and states.
	 * If our keyboard is already enabled we only want to give the option to set it as
	 * the default.
     * If our keyboard is enabled and set as the default, the help page is opened.
	 */
	protected void refreshState() {
		// Rebuilt on every call from the list of keyboards the user has currently enabled.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		List<InputMethodInfo>
			iml = imm.getEnabledInputMethodList();
		// Each non-matching entry clears both flags, and the break on a match stops later entries
		// from clearing them again. If the list is empty, the loop never runs and both flags keep
		// their previous values.
		for (InputMethodInfo im : iml) {
			String pkg = im.getPackageName();	// the application package of this input method
			if (pkg.equals(getPackageName())) {
				imeEnabled = true;
				imeId = im.getId();
				String defaultIme = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
				// The secure setting may be null. Calling equals on imeId then just yields false.
				imeDefault = imeId.equals(defaultIme);
				// setCompoundDrawablesRelativeWithIntrinsicBounds needs API 17. Below that, the
				// done icons are not updated here.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					//Show done icon
					if(imeEnabled){
						activateButton.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_done),
								null,
								null,
								null);
						// The pulse may have stopped partway, leaving this button enlarged.
						resetButtonScale(activateButton);
					}
					else{
						activateButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
								null,
								null,
								null);

					}
					//Show done icon
					if(imeDefault){
						setDefaultButton.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_done),
								null,
								null,
								null);
						resetButtonScale(setDefaultButton);
					}
					else{
						setDefaultButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
								null,
								null,
								null);
					}

				}
				break;
			} else {
				imeEnabled = imeDefault = false;
			}
		}
		// Set Default is clickable only in the enabled-but-not-default state. Activate is
		// clickable until the keyboard is enabled.
		setDefaultButton.setEnabled((!imeDefault && imeEnabled));
		activateButton.setEnabled(!imeEnabled);
		if (!imeEnabled) {
			((TextView) findViewById(R.id.infoTextView)).setText(Html.fromHtml("<b><h2><font color='#ffaa00'>STEP 1</h2></font>First FynGeez keyboard must activated in settings.<br/>\u1260\u1218\u1300\u1218\u122d\u12eb  FynGeez \u1218\u133b\u134a\u12eb\u1295 settings \u1260\u1218\u130d\u1263\u1275 \u121b\u1295\u1243\u1275 \u12eb\u1235\u1348\u120d\u130b\u1208\u1362 \u12ed\u1205\u1295 \u1208\u121b\u12f5\u1228\u130d  \"Activate\" \u12e8\u121a\u1208\u12cd\u1295 \u1241\u120d\u134d \u12ed\u132b\u1291\u1362"));
			activateButton.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_done), null, null, null);

		} else if (!imeDefault) {
			((TextView) findViewById(R.id.infoTextView)).setText(Html.fromHtml("<b><h2><font color='#ffaa00'>STEP 2</font></h2>Select FynGeez as default keyboard.<br/>FynGeez \u1218\u133b\u134a\u12eb\u1295 \u12a5\u1295\u12f0 \u12cb\u1293 \u1218\u133b\u134a\u12eb \u12ed\u121d\u1228\u1321\u1362\u12ed\u1205\u1295 \u1208\u121b\u12f5\u1228\u130d  \"SET DEFAULT\" \u12e8\u121a\u1208\u12cd\u1295 \u1241\u120d\u134d \u12ed\u132b\u1291\u1362"));
		} else {
			pulseAnimator.cancel();
			((TextView) findViewById(R.id.infoTextView)).setText(Html.fromHtml("<b><h2><font color='#ffaa00'>SUCCESS</font></h2>FynGeez is ready to use!!<br/>FynGeez \u1218\u133b\u134a\u12eb \u1208\u12a0\u1320\u1243\u1240\u121d \u12dd\u130d\u1301 \u1290\u12cd\u1362"));
			// Setup is done: the help page takes over and this screen closes, so BACK in help
			// leaves instead of coming back here.
			openHelp();
			finish();

		}

		// The isRunning check keeps repeated refreshes from restarting the pulse mid-cycle.
		if ((!imeEnabled || !imeDefault) && !pulseAnimator.isRunning()) {
			pulseAnimator.start();
		}
	}

	//##------------------
	//## onBackPressed
	//##------------------
	/**
	 * This method is fired when the user presses the system BACK button.
	 * If our keyboard is enabled and set as the default, the normal back behaviour applies.
	 * Otherwise the activity finishes with a cancelled result.
	 */
	@Override
	public void onBackPressed() {
		if (imeEnabled && imeDefault) {
			super.onBackPressed();
		} else {
			// The incoming intent is handed back as the result data with the cancelled code.
			setResult(RESULT_CANCELED, getIntent());
			this.finish();
		}
	}



//==============================================================================
// Public Methods
//==============================================================================


	//##------------------
	//## onClick
	//##------------------
	/**
	 * Listener function for button click events.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case (R.id.activate) :
				openSettings();
				break;
			case (R.id.setDefault) :
				showImePicker();
				break;
			default: break;
		}
	}


//==============================================================================
// Protected Methods
//==============================================================================


	//##------------------
	//## onCreate
	//##------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate);
		activateButton		= findViewById(R.id.activate);
		setDefaultButton	= findViewById(R.id.setDefault);

		activateButton.setOnClickListener(this);
		setDefaultButton.setOnClickListener(this);

		// The value runs from 0.0 to 0.2, so the scale runs from 1.0 to 1.2. One grow over 400 ms
		// plus the reversed shrink makes an 800 ms cycle, repeated until cancelled.
		pulseAnimator = ValueAnimator.ofFloat(0.0f, 0.2f);
		pulseAnimator.setDuration(400);
		pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
		pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
		pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ofFloat delivers a boxed Float.
				float animatedValue = (Float)animation.getAnimatedValue();
				updatePulse(animatedValue);
			}
		});
		refreshState();
	}

	//##------------------
	//## onPause
	//##------------------
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling stops updates while hidden. The refresh in onResume restarts the pulse if a
		// step is still pending.
		pulseAnimator.cancel();
	}

	//##------------------
	//## onResume
	//##------------------
	@Override
	protected void onResume() {
		super.onResume();
		refreshState();
	}

	//##------------------
	//## onWindowFocusChanged
	//##------------------
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The picker dialog takes focus without pausing this activity, so regaining focus is the
		// point where a new default shows up.
		if (hasFocus) {
			refreshState();
		}
	}

}
