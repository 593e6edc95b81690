/*
 * Plain stand-in for ironSource's mobileCore SDK (known under no registry name, and no ad service
 * is rebuilt): it accepts the settings the app gives and builds native-ads adapters that show the
 * wrapped list unchanged, with no ads.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.widget.BaseAdapter;

public class MobileCore {

    public enum LOG_TYPE {
        PRODUCTION
    }

    public enum AD_UNITS {
        NATIVE_ADS
    }

    private static String devHash;
    private static boolean nativeAdsBannerSupport;

    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
        MobileCore.devHash = devHash;
    }

    public static void setNativeAdsBannerSupport(boolean support) {
        nativeAdsBannerSupport = support;
    }

    public static NativeAdsAdapter buildNativeAdsAdapter(Activity activity, BaseAdapter adapter, int adLayoutRes) {
        return new NativeAdsAdapter(adapter, adLayoutRes);
    }
}
