// Stand-in for Google Mobile Ads (19.x) com.google.android.gms.ads.AdListener (the SDK is not
// served here). Empty callbacks, as in the SDK.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }
}
