/*
 * Stand-in for the analytics service's tracker, which can't be had here: each hit it sends is
 * written to the log under the tag "Tracker", with the screen name that was set.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String trackingId;

    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new TreeMap<>(hit);
        if (screenName != null) {
            fields.put("screenName", screenName);
        }
        Log.i("Tracker", trackingId + " " + fields);
    }
}
