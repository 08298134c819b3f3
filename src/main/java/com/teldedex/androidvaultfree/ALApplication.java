/*
 * Keeps one analytics Tracker for the whole application: it is created on the first call, under a
 * lock, and every caller shares that one instance.
 */
package com.teldedex.androidvaultfree;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class ALApplication extends Application {
    private Tracker mTracker;

    public synchronized Tracker getGlobalTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
