// Stand-in for Crashlytics' crash reporter: start(Context) only logs that reporting was started.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void start(Context context) {
        Log.i(TAG, "start: " + (context == null ? "null" : context.getClass().getName()));
    }
}
