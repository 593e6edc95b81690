/*
 * Plain stand-in for the Google Mobile Ads interstitial (play-services-ads is not served here, and
 * no ad service is rebuilt): it never loads and never calls its listener, so a caller that loads
 * again on every failure does not loop.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
    }
}
