// Stand-in for Google Mobile Ads' RewardedVideoAd (not served by Maven Central; an ad service is
// not rebuilt). No video ever loads by itself, as when there is none to be had, and loadAd calls
// nothing back. Only a test's own call of fill() or reward() makes one loaded or gives a reward.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A video is shown once: after it, none is loaded. */
    public void show() {
        // Nothing plays and no listener call-back fires here, whereas the real ad reports when it
        // opens, starts and closes.
        loaded = false;
    }

    /** A test's call: a video arrives. */
    public void fill() {
        loaded = true;
        listener.onRewardedVideoAdLoaded();
    }

    /** A test's call: the user has watched the shown video to its end. */
    public void reward() {
        listener.onRewarded(new RewardItem() {
        });
    }
}
