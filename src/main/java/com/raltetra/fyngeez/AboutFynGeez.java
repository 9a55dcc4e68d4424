/*
 * Opens an app's store listing, trying the store app's market link first and falling back to the
 * web page, with storeIntent building each view intent.
 */
package com.raltetra.fyngeez;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AboutFynGeez {

    private AboutFynGeez() {
    }

    /**
     * Opens the store page of packageName: in the store app, or in the browser when webOnly is set
     * or no store app is installed.
     */
    public static void openStoreListing(Context context, String packageName, boolean webOnly) {
        if (!webOnly) {
            try {
                // startActivity throws ActivityNotFoundException when nothing handles the market
                // scheme; returning here keeps the web page from opening as well.
                context.startActivity(storeIntent(context, "market://details?id=" + packageName));
                return;
            } catch (ActivityNotFoundException e) {
                // No store app: the web page below.
            }
        }
        try {
            context.startActivity(storeIntent(context, "https://play.google.com/store/apps/details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            // With no browser either, the request ends here with only a stack trace.
            e.printStackTrace();
        }
    }

    private static Intent storeIntent(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Starting an activity from a non-Activity context such as a service needs
        // FLAG_ACTIVITY_NEW_TASK, because there is no task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
