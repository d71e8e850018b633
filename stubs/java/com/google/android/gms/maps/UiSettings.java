// Stand-in for Google Maps' UiSettings: the plain map view has none of these controls, so the
// switches change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
