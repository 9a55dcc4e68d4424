// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (the SDK is not served here).
// Only the members this project calls; no ad is ever fetched or shown.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    boolean isAdInvalidated();

    void destroy();
}
