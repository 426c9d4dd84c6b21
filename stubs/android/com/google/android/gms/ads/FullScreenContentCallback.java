// STAND-IN for the Google Mobile Ads SDK class of this name (that SDK is not usable in this build).
// It never serves an ad, so nothing calls it back.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
