package com.mivorio.dev7644.app410631;

import android.util.Log;

/**
 * Stand-in for an analytics service: no analytics service is part of this code, so each event is
 * written to the log.
 */
public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    private AnalyticsTracker() {
    }

    public static void trackEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }

    public static void trackEvent(String category, String action) {
        Log.i(TAG, category + " / " + action);
    }
}
