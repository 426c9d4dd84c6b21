// STAND-IN for the Google Mobile Ads SDK class of this name (that SDK is not usable in this build).
// It never serves an ad: initialising does nothing and never completes.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
