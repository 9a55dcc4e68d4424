// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd (the SDK is not served
// here). It never fills: loadAd reports "no fill" to the listener, and show() displays nothing.
package com.facebook.ads;

import android.content.Context;

/**
 * Unlike the SDK, the context is ignored and isAdLoaded always returns false, where the SDK
 * reports true once an ad has loaded.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadConfig config) {
        if (destroyed || config == null) {
            return;
        }
        NoFill.report(this, config.listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    @Override
    public boolean isAdInvalidated() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public boolean show() {
        return false;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    public static class InterstitialLoadConfig {
        final InterstitialAdListener listener;

        InterstitialLoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadConfig build() {
            return new InterstitialLoadConfig(listener);
        }
    }
}
