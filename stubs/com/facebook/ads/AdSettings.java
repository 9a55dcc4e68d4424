// Stand-in for Facebook Audience Network's com.facebook.ads.AdSettings (the SDK is not served here).
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    private AdSettings() {
    }

    public static synchronized void addTestDevice(String deviceIdHash) {
        // Only recorded in this stub; the real SDK serves test ads to this device.
        testDevices.add(deviceIdHash);
    }
}
