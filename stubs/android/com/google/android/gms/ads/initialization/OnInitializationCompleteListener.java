// STAND-IN for the Google Mobile Ads SDK type of this name (that SDK is not usable in this build).
// It never serves an ad, and MobileAds never calls it back.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
