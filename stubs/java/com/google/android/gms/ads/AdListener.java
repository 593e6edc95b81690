/*
 * Plain stand-in for the Google Mobile Ads listener (play-services-ads is not served here): the
 * callbacks the app overrides, empty by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
