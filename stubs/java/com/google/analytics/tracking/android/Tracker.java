// Stand-in for Google Analytics' Tracker: sendView only logs the screen name.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    private static final String TAG = "Tracker";

    Tracker() {
    }

    public void sendView(String screenName) {
        Log.d(TAG, "sendView: " + screenName);
    }
}
