// Stand-in for Facebook Audience Network's com.facebook.ads.AudienceNetworkAds (the SDK is not
// served here). Initialising only records that it was asked for; nothing is contacted.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static volatile boolean initialized;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
