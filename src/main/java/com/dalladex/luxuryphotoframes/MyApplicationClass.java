/*
 * Owns one interstitial in a static field that every screen shares, created and loading from the
 * moment the process starts. Its listener turns a finished load into a local broadcast, so a
 * screen hears of it only if it has registered by then.
 */
package com.dalladex.luxuryphotoframes;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the app-wide interstitial at start; once it has loaded, the "AdLoadedNotification_share"
 * broadcast tells an open editor to show it.
 */
public class MyApplicationClass extends Application {
    /**
     * Public and assignable; the editor test sets it to null to make the editor load an ad of its
     * own.
     */
    public static InterstitialAd interstitialAd_admob;

    @Override
    public void onCreate() {
        super.onCreate();
        interstitialAd_admob = new InterstitialAd(this);
        interstitialAd_admob.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd_admob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Intent intent = new Intent("AdLoadedNotification_share");
                intent.putExtra("adLoaded", true);
                // A local broadcast stays inside the app's process.
                LocalBroadcastManager.getInstance(MyApplicationClass.this).sendBroadcast(intent);
            }
        });
        interstitialAd_admob.loadAd(new AdRequest.Builder().build());
    }
}
