// Stand-in for Google Analytics' EasyTracker: a single instance that only logs what it is given.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

    private static final String TAG = "EasyTracker";
    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    public void setContext(Context context) {
        Log.d(TAG, "setContext: " + (context == null ? "null" : context.getClass().getName()));
    }

    /**
     * Only logs here, while the library's EasyTracker uses this call for analytics tracking of the
     * activity.
     */
    public void activityStart(Activity activity) {
        Log.d(TAG, "activityStart: " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop: " + activity.getClass().getSimpleName());
    }
}
