// Stand-in for Google Play Services' location client: connects at once (reported on the main thread)
// and reads the last known location from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

    private final Context mContext;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public void connect() {
        mConnected = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped if disconnect() came first.
                if (mConnected && mCallbacks != null) {
                    mCallbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
    }

    /** The newest last known location of all providers, or null. */
    public Location getLastLocation() {
        if (mContext == null) {
            return null;
        }
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            Location l;
            try {
                l = lm.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                continue;
            }
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }
}
