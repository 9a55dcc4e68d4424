// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.InitializationStatus
// (the SDK is not served here). No adapter status is ever reported.
package com.google.android.gms.ads.initialization;

/**
 * The SDK's getAdapterStatusMap is absent here.
 */
public interface InitializationStatus {
}
