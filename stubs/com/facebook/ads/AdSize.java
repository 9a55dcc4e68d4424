// Stand-in for Facebook Audience Network's com.facebook.ads.AdSize (the SDK is not served here).
package com.facebook.ads;

public enum AdSize {
    RECTANGLE_HEIGHT_250
}
