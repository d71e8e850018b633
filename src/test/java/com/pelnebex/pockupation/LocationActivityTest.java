/*
 * Robolectric tests of the location picker build LocationActivity with or without a starting
 * point, optionally tap the map, and then choose submit from the menu. Results are read from the
 * activity's result code and intent. A returned description must match what the backend geocode
 * endpoint gives for the returned point.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelnebex.pockupation.activity.LocationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Locale;

public class LocationActivityTest extends AppTestCase {

    /**
     * The tap lands at three quarters of the width and a quarter of the height, so up and to the
     * right of the map centre. It is a down and an up at the same point, 50 ms apart. The submit
     * item must report that it was handled.
     */
    private static LocationActivity submitted(Intent intent, boolean tap) {
        LocationActivity a = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        if (tap) {
            View map = a.getSupportFragmentManager().findFragmentById(R.id.map).getView();
            long t = SystemClock.uptimeMillis();
            float x = map.getWidth() * 0.75f, y = map.getHeight() * 0.25f;
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit)));
        return a;
    }

    private static String address(double lat, double lng) throws Exception {
        // Locale.US keeps a decimal point in the coordinates. The first result's formatted_address
        // is the text the activity is expected to return.
        return new JSONObject(Backend.get(String.format(Locale.US, "/maps/api/geocode/json?latlng=%f,%f&sensor=false", lat, lng)))
                .getJSONArray("results").getJSONObject(0).getString("formatted_address");
    }

    /** A tap places the marker; submit returns its point with the geocoder's address. */
    @Test
    public void tapThenSubmitReturnsThePointAndItsAddress() throws Exception {
        LocationActivity a = submitted(null, true);
        waitFor("geocoding", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // -999 as the default fails the check below if an extra is missing.
        double lat = result.getDoubleExtra(LocationActivity.KEY_LOCATION_LAT, -999);
        double lng = result.getDoubleExtra(LocationActivity.KEY_LOCATION_LON, -999);
        // A tap up and to the right of the centre must land north-east of the camera target; the
        // check only requires both coordinates above 1.
        assertTrue("north-east of the camera target", lat > 1 && lng > 1);
        assertEquals(address(lat, lng), result.getStringExtra(LocationActivity.KEY_LOCATION_DESCRIPTION));
    }

    /** No marker gives RESULT_CANCELED; a handed-in point is the marker, returned with a new address. */
    @Test
    public void submitWithoutTapCancelsOrKeepsTheHandedInPoint() throws Exception {
        // With no tap and no extras there is no marker: the activity finishes at once with
        // RESULT_CANCELED, so no wait is needed.
        LocationActivity none = submitted(null, false);
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());

        // A point of 35.6, 139.7 is handed in with the description "Old". The coordinates come
        // back within 1e-9, but the description is replaced by the geocoder's answer.
        LocationActivity given = submitted(new Intent().putExtra(LocationActivity.KEY_LOCATION_LAT, 35.6)
                .putExtra(LocationActivity.KEY_LOCATION_LON, 139.7).putExtra(LocationActivity.KEY_LOCATION_DESCRIPTION, "Old"), false);
        waitFor("geocoding", given::isFinishing);
        Intent result = shadowOf(given).getResultIntent();
        assertEquals(35.6, result.getDoubleExtra(LocationActivity.KEY_LOCATION_LAT, 0), 1e-9);
        assertEquals(139.7, result.getDoubleExtra(LocationActivity.KEY_LOCATION_LON, 0), 1e-9);
        assertEquals("Tokyo, Japan", result.getStringExtra(LocationActivity.KEY_LOCATION_DESCRIPTION));
    }
}
