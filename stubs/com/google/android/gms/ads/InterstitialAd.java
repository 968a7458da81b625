/*
 * Stand-in for the Google Mobile Ads SDK's interstitial, an ad service: no ad network here, so loadAd loads at once
 * and show() logs the ad unit and closes at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The SDK loads asynchronously, with isLoaded turning true only after onAdLoaded; here it
     * turns true at once.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        Log.i("InterstitialAd", "shown: " + adUnitId);
        if (adListener != null) adListener.onAdClosed();
    }
}
