// Stand-in for Google Maps' Marker: a marker on the map with a position and a title; the plain
// map view has no dragging.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng mPosition;
    private final String mTitle;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDraggable(boolean draggable) {
    }
}
