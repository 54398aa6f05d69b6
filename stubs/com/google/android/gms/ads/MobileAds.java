// Stand-in for Google Mobile Ads' MobileAds (not served by Maven Central; an ad service is not
// rebuilt): hands out the rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Each call gives a new object here, whereas the real method returns one shared instance.
        return new RewardedVideoAd();
    }
}
