/*
 * Plain stand-in for a Google Analytics tracker (play-services-analytics is not served here): it
 * keeps the last hit in memory, with the screen name added, and writes it to the Android log at
 * the VERBOSE level. Nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final Logger logger;
    private String screenName;
    private Map<String, String> lastHit;

    Tracker(String trackingId, Logger logger) {
        this.trackingId = trackingId;
        this.logger = logger;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        lastHit = new HashMap<String, String>(hit);
        lastHit.put("screenName", screenName);
        if (logger.getLogLevel() == Logger.LogLevel.VERBOSE) {
            Log.v("GAv4", trackingId + " " + lastHit);
        }
    }
}
