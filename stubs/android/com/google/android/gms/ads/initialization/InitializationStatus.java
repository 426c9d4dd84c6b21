// STAND-IN for the Google Mobile Ads SDK type of this name (that SDK is not usable in this build).
// It never serves an ad.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
