// Stand-in for Google Mobile Ads' RewardItem (not served by Maven Central; an ad service is not
// rebuilt): the reward that a watched video gives; the app reads nothing of it.
package com.google.android.gms.ads.reward;

/**
 * The real interface has getType and getAmount.
 */
public interface RewardItem {
}
