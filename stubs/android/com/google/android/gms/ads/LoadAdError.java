// STAND-IN for the Google Mobile Ads SDK class of this name (that SDK is not usable in this build).
// It never serves an ad: every load ends in one of these.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
