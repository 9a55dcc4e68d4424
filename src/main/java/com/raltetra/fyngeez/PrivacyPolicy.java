/*
 * Shows the privacy policy by reading an HTML asset, converting it with Html.fromHtml and placing
 * it in a TextView. The auto-link mask turns web addresses, emails and phone numbers in the text
 * into links, and LinkMovementMethod lets those links respond to taps.
 */
package com.raltetra.fyngeez;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltetra.fyngeez.utils.ColorUtils;

/*****
 * This class displays the privacy policy to the user.
 */
public class PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.license_dialog);
        TextView ta = findViewById(R.id.webView1);
        ta.setLinksClickable(true);
        ta.setAutoLinkMask(Linkify.ALL);
        ta.setMovementMethod(LinkMovementMethod.getInstance());

        ta.setText
                (
                        Html.fromHtml(
                                ColorUtils.readAsset(getApplication(), "licenses/pp.html"))
                );

    }

}
