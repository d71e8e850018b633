/*
 * Lets the user pick one point on a map with a draggable marker and returns its coordinates and an
 * address text to the calling activity. onCreate sets up the map first, then places the marker and
 * shows a toast if the launching intent carries a location and description. Map taps place or move
 * the marker, and the first my-location fix centers the camera once. The submit menu action sends
 * the marker position to a geocode URL through Volley. A successful lookup stores the first
 * formatted address and closeActivity returns latitude, longitude and description as RESULT_OK; a
 * failed lookup returns the position with the earlier description, and submitting with no marker
 * cancels.
 */
package com.pelnebex.pockupation.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.data.places.PlacesResponse;
import com.pelnebex.pockupation.util.GsonRequest;
import com.pelnebex.pockupation.util.Logg;
import com.pelnebex.pockupation.util.MyVolley;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public class LocationActivity extends BasicActivity implements GoogleMap.OnMapClickListener
                , GoogleMap.OnMarkerDragListener, GoogleMap.OnMyLocationChangeListener{

    private final String TAG = getClass().getSimpleName();
    
    /**
     * The same three keys are read from the launching intent and written into the result, so the
     * caller sends and receives one format.
     */
    public static final String KEY_LOCATION_LAT = "location_latitude";
    public static final String KEY_LOCATION_LON = "location_longitude";
    public static final String KEY_LOCATION_DESCRIPTION = "location_description";
    
    private GoogleMap mMap;
    /**
     * The single picked point; it stays null until the first tap or a valid intent location, is
     * created once and after that only moved by initMarker.
     */
    private Marker mMarker;
    /**
     * Address text returned to the caller; it starts as the intent's description and is replaced
     * by the geocoded address on a successful lookup.
     */
    private String mDescription;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        
        // The map has to exist before the intent is read, because initMarker adds the marker to
        // mMap.
        setUpMapIfNeeded();
        
        Intent i = getIntent();
        if(i != null){
            Bundle b = i.getExtras();
            if(b != null){
                double lat, lon;
                // -999 lies outside valid latitude and longitude ranges, so a value above it means
                // the extra was supplied; an intent without KEY_LOCATION_LAT yields -999 and no
                // marker.
                lat = b.getDouble(KEY_LOCATION_LAT, -999);
                lon = b.getDouble(KEY_LOCATION_LON, -999);
                
                if(lat > -999 && lon > -999){
                    LatLng ll = new LatLng(lat, lon);
                    initMarker(ll);
                }
                
                mDescription = b.getString(KEY_LOCATION_DESCRIPTION);
                if(mDescription != null && mDescription.length() > 0){
                    Toast.makeText(this, mDescription, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    
    /**
     * Reverse-geocodes the point while the progress dialog is shown; both listeners hide it, the
     * error listener always closes the activity, and the success listener closes it only when
     * results come back.
     */
    private void fillData(double nLat, double nLon){
        showProgressDialog();
        
        // Locale.US keeps a dot as the decimal separator, so 51.5 is not written as 51,5 on
        // devices set to a comma locale.
        String callURL = String.format(Locale.US,
                getString(R.string.geocode_url_template), nLat, nLon);
        Logg.v(TAG, "url:" + callURL);

        RequestQueue queue = MyVolley.getRequestQueue();
        GsonRequest<PlacesResponse> geocodeRequest = new GsonRequest<PlacesResponse>(
                Request.Method.GET, callURL, PlacesResponse.class,
                createMyReqSuccessListener(), createMyReqErrorListener());

        // add it to the RequestQueue
        queue.add(geocodeRequest);
    }
    
    private Response.Listener<PlacesResponse> createMyReqSuccessListener() {
        return new Response.Listener<PlacesResponse>() {
            @Override
            public void onResponse(PlacesResponse response) {
                
                Logg.v(TAG, "response status:" + response.status);
                hideProgressDialog();
                
                // Only status OK with a non-empty result list closes the activity; any other
                // status or an empty list just hides the progress and leaves the user on the map.
                if(response.status.equalsIgnoreCase("OK") 
                    && response.results != null){
                    Log.v(TAG, "response count:" + response.results.size());
                    if(response.results.size() > 0){
                        // The first result's formatted address becomes the description sent back.
                        String text = response.results.get(0).formatted_address;
                        mDescription = text;
                        Logg.v(TAG, text);
                        closeActivity();
                    }
                }
            }
        };
    }
    
    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the marker position is still returned, paired with whatever
                // description was held before the lookup.
                hideProgressDialog();
                
                Logg.e(TAG, "geocode failed");
                closeActivity();
            }
        };
    }
    
    /**
     * Runs the setup once; the listeners registered here drive marker placement by tap and the
     * initial camera move.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            mMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                // The Map is verified. It is now safe to manipulate the map.
                UiSettings ui = mMap.getUiSettings();
                ui.setCompassEnabled(false);
                ui.setZoomControlsEnabled(true);
                ui.setMyLocationButtonEnabled(true);
                
                mMap.setMyLocationEnabled(true);
                mMap.setOnMapClickListener(this);
                mMap.setOnMarkerDragListener(this);
                mMap.setOnMyLocationChangeListener(this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit_form, menu);
        return true;
    }
    
    /**
     * mMarker is non-null here because this is reached only through fillData, which is called only
     * when a marker exists.
     */
    private void closeActivity(){
        Intent returnData = new Intent();
        Bundle storedPosition = new Bundle();
        storedPosition.putDouble(KEY_LOCATION_LAT, mMarker.getPosition().latitude);
        storedPosition.putDouble(KEY_LOCATION_LON, mMarker.getPosition().longitude);
        storedPosition.putString(KEY_LOCATION_DESCRIPTION, mDescription);
        returnData.putExtras(storedPosition);

        setResult(Activity.RESULT_OK, returnData);
        
        Logg.i(TAG, "marker set on: lat:" + mMarker.getPosition().latitude
                + " log:" + mMarker.getPosition().longitude);
        finish();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        
            // With a marker, the result is sent after the asynchronous geocode; without one, the
            // activity finishes at once as cancelled.
            case R.id.action_submit:
                Logg.d(TAG, "clicked save");
                
                // parse the location into some meaningful text and close the
                // activity ok
                if (mMarker != null) {
                    fillData(mMarker.getPosition().latitude, 
                                mMarker.getPosition().longitude);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Drag callbacks only log; the marker moves itself while dragged, and closeActivity reads its
     * position at submit time.
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        Logg.v(TAG, "onMarkerDrag");
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        Logg.v(TAG, "onMarkerEnd");
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        Logg.v(TAG, "onMarkerDragStart");
    }

    /**
     * Creates the draggable marker on first use and afterwards only moves it, so the map never
     * holds more than one marker.
     */
    private void initMarker(LatLng ll) {
        Logg.v(TAG, "setting latitude/longitude: " + 
                ll.latitude + " " + ll.longitude);

        if (mMarker == null) {
            MarkerOptions pin = new MarkerOptions();
            pin.position(ll);
            mMarker = mMap.addMarker(pin);
            mMarker.setDraggable(true);
        } else {
            mMarker.setPosition(ll);
        }
    }

    @Override
    public void onMapClick(LatLng ll) {
        initMarker(ll);
    }

    @Override
    public void onMyLocationChange(Location l) {
        // Centers on the first location fix, animates to zoom level 10 and unregisters itself, so
        // later fixes do not pull the camera away while the user is picking.
        CameraUpdate center =
                CameraUpdateFactory.newLatLng(new LatLng(l.getLatitude(),
                        l.getLongitude()));
        CameraUpdate zoom=CameraUpdateFactory.zoomTo(10.0f);
        
        mMap.moveCamera(center);
        mMap.animateCamera(zoom);
        mMap.setOnMyLocationChangeListener(null);
        
    }

}
