/*
 * The application object, which creates each analytics tracker the first time it is asked for and
 * then keeps it.
 */
package com.talvetor.sketch;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: it keeps one analytics tracker per TrackerId.
 */
public class AnalyticsApp extends Application {

    public enum TrackerId {
        APP_TRACKER
    }

    private static final String TRACKING_ID = "UA-00000000-0";

    private final HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    /**
     * Synchronized, so two threads asking at once get the same tracker. Every id uses the same
     * tracking id.
     */
    public synchronized Tracker getTracker(TrackerId trackerId) {
        Tracker tracker = trackers.get(trackerId);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
            trackers.put(trackerId, tracker);
        }
        return tracker;
    }
}
