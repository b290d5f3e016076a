// Stand-in for a Google Analytics tracker: send() sends nowhere and logs the hit with its screen.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Unlike Google Analytics, send() only logs each hit under the tag Tracker, and most setters are
 * empty.
 */
public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void setAppName(String appName) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setSessionTimeout(long seconds) {
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", trackingId + " " + screenName + " " + hit);
    }
}
