// Stand-in for Google Mobile Ads' AdRequest (not served by Maven Central; an ad service is not
// rebuilt): a request that no ad ever answers.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * The ID is ignored here; the real builder records it as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
