// Stand-in for Google Mobile Ads (19.x) com.google.android.gms.ads.MobileAds (the SDK is not
// served here). Initialising contacts nothing and reports completion to the listener at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * The listener runs on the caller's thread before initialize returns, whereas the SDK calls it
 * later.
 */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }
}
