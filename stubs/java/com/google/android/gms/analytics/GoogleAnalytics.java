/*
 * Plain stand-in for Google Analytics (play-services-analytics is not served here, and no
 * analytics service is rebuilt): one instance per process that hands out trackers which send
 * nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger() {
        private LogLevel level = LogLevel.WARNING;

        @Override
        public void setLogLevel(LogLevel level) {
            this.level = level;
        }

        @Override
        public LogLevel getLogLevel() {
            return level;
        }
    };

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, logger);
    }
}
