// Stand-in for Google Maps' MarkerOptions: chainable position and title of a marker to add; the
// plain map view shows no icons.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
