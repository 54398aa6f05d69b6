// Stand-in for Google Mobile Ads' AdListener (not served by Maven Central; an ad service is not
// rebuilt): the call-backs that the app's interstitial listeners override.
package com.google.android.gms.ads;

/**
 * The real class has further call-backs, such as onAdOpened and onAdFailedToLoad, which are
 * missing here.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
