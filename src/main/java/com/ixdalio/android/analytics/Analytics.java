package com.ixdalio.android.analytics;

import android.content.Context;
import android.util.Log;

/**
 * The app's events. No analytics service is bundled: events go to the log while collection is
 * enabled.
 */
public class Analytics {

    private static Analytics instance;
    private static boolean collectionEnabled = false;

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * A null value, a choice never stored, counts as disabled.
     */
    public static void setAnalyticsCollectionEnabled(Boolean enabled) {
        collectionEnabled = Boolean.TRUE.equals(enabled);
    }

    public void onEvent(String event) {
        if (collectionEnabled) {
            Log.i("IDMOBILE", "Analytics.onEvent: " + event);
        }
    }
}
