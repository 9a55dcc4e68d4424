/*
 * Shows a setup screen whose step comes from the intent extra "extra.ethiopic.activation.step",
 * read again on each new intent. Step 0 shows a switch that toggles itself as a demo, the privacy
 * description rendered from HTML and a button that closes the screen; any other step closes the
 * screen and runs the same demo on a radio button. Opening fades in and closing fades out.
 */
package com.raltetra.fyngeez.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.raltetra.fyngeez.R;

public class SetupPrivacyNotification extends Activity {
    /**
     * Counts demo toggles to checked; shared by both demos and never reset, so later intents
     * continue the count instead of starting over.
     */
    int clickCount = 0;
    int step = 0;

    private void loadStep(Intent intent) {
        // A null intent keeps the current step, and a missing extra gives step 0.
        if (intent == null) {
            return;
        }
        step = intent.getIntExtra("extra.ethiopic.activation.step", 0);
    }

    private void closeActivity() {
        finish();
    }

    private void showStep(int step) {
        final Switch demoSwitch = findViewById(R.id.demo_switch);
        final RadioButton radioButton = findViewById(R.id.radioButton);
        if (step == 0) {
            radioButton.setVisibility(View.GONE);
            demoSwitch.setVisibility(View.VISIBLE);
            // From a count of 0 and unchecked, the first toggle comes after 1000 ms, then checked
            // states last 2000 ms and unchecked ones 400 ms; the sixth switch-on, about 13 s in,
            // ends the loop with the switch checked. Chains from earlier calls keep running.
            demoSwitch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    demoSwitch.setChecked(!demoSwitch.isChecked());
                    if (demoSwitch.isChecked()) {
                        clickCount++;
                    }
                    if (clickCount < 6) {
                        demoSwitch.postDelayed(this, demoSwitch.isChecked() ? 2000 : 400);
                    }
                }
            }, 1000);
            TextView description = findViewById(R.id.description_tv);
            findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeActivity();
                }
            });
            description.setText(HtmlCompat.fromHtml(getString(R.string.privacy_info_description), 1));
            return;
        }
        // finish only requests the close, so the radio demo below is still set up while the screen
        // fades out.
        closeActivity();
        demoSwitch.setVisibility(View.GONE);
        radioButton.setVisibility(View.VISIBLE);
        radioButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                radioButton.setChecked(!radioButton.isChecked());
                if (radioButton.isChecked()) {
                    clickCount++;
                }
                if (clickCount < 6) {
                    radioButton.postDelayed(this, radioButton.isChecked() ? 2000 : 400);
                }
            }
        }, 1000);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        overridePendingTransition(android.R.anim.fade_in, 0);
        setContentView(R.layout.activity_setup_privacy_notification);
        loadStep(getIntent());
        showStep(step);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadStep(intent);
        showStep(step);
    }
}
