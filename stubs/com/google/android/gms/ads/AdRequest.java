// Stand-in for Google Mobile Ads (19.x) com.google.android.gms.ads.AdRequest (the SDK is not
// served here).
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
