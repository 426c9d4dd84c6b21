// STAND-IN for the Google Mobile Ads SDK class of this name (that SDK is not usable in this build).
// It never serves an ad, so a size carries nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
