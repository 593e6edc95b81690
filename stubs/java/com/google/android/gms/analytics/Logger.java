/*
 * Plain stand-in for the Google Analytics logger (play-services-analytics is not served here):
 * its level decides whether the stand-in tracker writes its hits to the Android log.
 */
package com.google.android.gms.analytics;

public interface Logger {

    enum LogLevel {
        VERBOSE, INFO, WARNING, ERROR
    }

    void setLogLevel(LogLevel level);

    LogLevel getLogLevel();
}
