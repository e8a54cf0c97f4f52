/*
 * Stand-in for the ad service's full-screen ad, which can't be had here: no ad ever loads, so
 * isLoaded() stays false and show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd " + adUnitId + " " + request);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.d(TAG, "show " + adUnitId);
    }
}
