// Stand-in for Google Analytics (an analytics service, not rebuilt here): logs each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        // Only logs the hit, where Google Analytics queues it for upload.
        Log.d("Analytics", trackingId + " send " + hit);
    }
}
