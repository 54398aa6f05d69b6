// Stand-in for Google Mobile Ads' InterstitialAd (not served by Maven Central; an ad service is not
// rebuilt). No ad ever loads by itself, as when there is none to be had, and loadAd calls nothing
// back. Only a test's own call of fill(), click() or close() makes one loaded or fires the listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An ad is shown once: after it, none is loaded. */
    public void show() {
        // Nothing is drawn and no call-back fires here, whereas the real show puts the ad on
        // screen and calls onAdOpened.
        loaded = false;
    }

    /** A test's call: an ad arrives. */
    public void fill() {
        loaded = true;
        adListener.onAdLoaded();
    }

    /** A test's call: the user taps the shown ad. */
    public void click() {
        adListener.onAdClicked();
    }

    /** A test's call: the user closes the shown ad. */
    public void close() {
        adListener.onAdClosed();
    }
}
