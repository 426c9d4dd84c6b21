// STAND-IN for the MoPub mediation adapter of the Google Mobile Ads SDK (not served to this build).
// It never serves an ad: its extras bundle stays empty.
package com.mopub.mobileads.dfp.adapters;

import android.os.Bundle;

public class MoPubAdapter {

    public static class BundleBuilder {
        public BundleBuilder setPrivacyIconSize(int size) {
            return this;
        }

        public Bundle build() {
            return new Bundle();
        }
    }
}
