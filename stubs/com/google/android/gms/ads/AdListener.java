/* Stand-in for the Google Mobile Ads SDK (see InterstitialAd): the ad's events. */
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * Only onAdClosed here; the SDK's AdListener also has onAdLoaded, onAdFailedToLoad and
     * onAdOpened.
     */
    public void onAdClosed() {
    }
}
