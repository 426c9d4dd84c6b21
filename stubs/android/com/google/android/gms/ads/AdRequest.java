// STAND-IN for the Google Mobile Ads SDK class of this name (that SDK is not usable in this build).
// It never serves an ad: a request only carries what the app put in it.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
