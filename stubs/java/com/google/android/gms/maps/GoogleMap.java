// Stand-in for Google Maps' GoogleMap: keeps markers, camera and listeners. Its view is a plain
// vertical list with one row per marker title; tapping a row is an info-window click, tapping
// elsewhere is a map click at the point under the finger.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private LatLng mCameraTarget = new LatLng(0, 0);
    private float mCameraZoom = 2.0f;

    private boolean mMyLocationEnabled;
    private boolean mMyLocationDelivered;

    private OnMapClickListener mMapClickListener;
    private OnMarkerDragListener mMarkerDragListener;
    private OnMyLocationChangeListener mMyLocationListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;

    private LinearLayout mView;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        deliverMyLocationIfReady();
    }

    /** The plain view has no indoor maps. */
    public void setIndoorEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mMarkerDragListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationListener = listener;
        deliverMyLocationIfReady();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        refreshRows();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        refreshRows();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            mCameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            mCameraZoom = update.zoom;
        }
    }

    /** No animation here: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Reached only by touches that no marker row took.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any ACTION_UP counts as a click, even after a drag, unlike the real map, where
                // panning fires no map click.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && mMapClickListener != null) {
                    mMapClickListener.onMapClick(pointAt(v, event.getX(), event.getY()));
                }
                return true;
            }
        });
        mView = layout;
        refreshRows();
        deliverMyLocationIfReady();
        return layout;
    }

    void destroyView() {
        mView = null;
    }

    /** The point under view pixel (x, y): the view's centre is the camera target, north is up. */
    private LatLng pointAt(View v, float x, float y) {
        // Latitude is treated as linear like longitude, unlike the real map's Mercator projection.
        // At zoom 2 the world is 256 × 4 = 1024 px wide, so each pixel is 360 / 1024 ≈ 0.35
        // degrees.
        double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, mCameraZoom));
        double lat = mCameraTarget.latitude - (y - v.getHeight() / 2.0) * degreesPerPixel;
        double lng = mCameraTarget.longitude + (x - v.getWidth() / 2.0) * degreesPerPixel;
        lat = Math.max(-90.0, Math.min(90.0, lat));
        lng = ((lng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        return new LatLng(lat, lng);
    }

    private void refreshRows() {
        if (mView == null) {
            return;
        }
        mView.removeAllViews();
        for (final Marker marker : mMarkers) {
            TextView row = new TextView(mView.getContext());
            row.setText(marker.getTitle() == null ? "" : marker.getTitle());
            row.setPadding(16, 16, 16, 16);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInfoWindowClickListener != null) {
                        mInfoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            mView.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Hands the last known location to the listener once, when enabled, viewed and listened to. */
    private void deliverMyLocationIfReady() {
        if (!mMyLocationEnabled || mMyLocationDelivered || mView == null || mMyLocationListener == null) {
            return;
        }
        final Context context = mView.getContext();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMyLocationDelivered || !mMyLocationEnabled || mMyLocationListener == null) {
                    return;
                }
                Location location = new LocationClient(context, null, null).getLastLocation();
                if (location != null) {
                    mMyLocationDelivered = true;
                    mMyLocationListener.onMyLocationChange(location);
                }
            }
        });
    }
}
