// Stand-in for Google Maps' UiSettings: only stores the switches the app sets.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mCompassEnabled = true;
    private boolean mZoomControlsEnabled = true;
    private boolean mMyLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return mCompassEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }
}
