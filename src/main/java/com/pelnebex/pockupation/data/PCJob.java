/*
 * Typed accessors over a Parse object of class PCJob, where each getter reads and each setter puts
 * one field named in PCParseKeys. Setters only change the local object, and nothing in this class
 * saves it. Status and trust rating are int codes declared here, and the negative header values
 * lie outside the status range 0 to 3. Location is stored as a ParseGeoPoint and converted to and
 * from android.location.Location. Reads of location, price and status catch IllegalStateException
 * and return a default instead.
 */
package com.pelnebex.pockupation.data;

import android.location.Location;
import android.location.LocationManager;

import com.pelnebex.pockupation.util.Logg;
import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;

/**
 * These methods are used to get and set values in a pre-defined ParseObject.
 */
@ParseClassName("PCJob")
public class PCJob extends ParseObject {
    /**
     * Some internal fields
     */
    public static final int STATUS_OPEN = 0;
    /**
     * Job status codes run from 0 (open) to 3 (cancelled); getStatus falls back to the last of
     * these.
     */
    public static final int STATUS_ASSIGNED = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_CANCELLED = 3;

    //some headers:
    public static final int STATUS_HEADER_APPLIED = -100;
    /**
     * Negative codes outside the job status range, so a header can never be mistaken for a real
     * job's status.
     */
    public static final int STATUS_HEADER_POSTED = -101;
    public static final int STATUS_HEADER_DAY = -102;


    /**
     * Trust levels from 0 (any) to 3 (high), written by setTrustRating as a plain int.
     */
    public static final int TRUST_RATING_ANY = 0;
    public static final int TRUST_RATING_LOW = 1;
    public static final int TRUST_RATING_MEDIUM = 2;
    public static final int TRUST_RATING_HIGH = 3;


    /**
     * Runtime simple class name used as the log tag; because it is an instance field, it is
     * computed for each job object.
     */
    private final String TAG = getClass().getSimpleName();


    public String getName() {
        return getString(PCParseKeys.JOB_NAME);
    }

    public String getDescription() {
        return getString(PCParseKeys.JOB_DESCRIPTION);
    }

    /**
     * Builds a new Location labelled with the GPS provider name and copies only latitude and
     * longitude from the stored point. Returns null when no point is stored or reading it throws
     * IllegalStateException, so callers must null-check.
     */
    public Location getLocation() {
        //the jobLocation could have a null field
        try {
            ParseGeoPoint parseGeoPoint = getParseGeoPoint(PCParseKeys.JOB_LOCATION);
            if (parseGeoPoint != null) {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(parseGeoPoint.getLatitude());
                location.setLongitude(parseGeoPoint.getLongitude());
                return location;
            } else {
                return null;
            }
        } catch (IllegalStateException e) {
        }
        return null;

    }

    public String getLocationDescription() {
        return getString(PCParseKeys.JOB_LOCATION_DESCRIPTION);
    }

    /**
     * Returns 0 when getLocation gives null, so a missing point reads the same as the equator;
     * each call builds a fresh Location.
     */
    public double getLatitude() {
        Location location = getLocation();
        if (location != null)
            return location.getLatitude();
        else
            return 0;
    }

    /**
     * Same fallback as getLatitude: 0 when no point can be read.
     */
    public double getLongitude() {
        Location location = getLocation();
        if (location != null)
            return location.getLongitude();
        else
            return 0;
    }

    /**
     * Starts at 0 and keeps it, with a warning log, if reading the key throws
     * IllegalStateException.
     */
    public double getPrice() {
        double price = 0;
        try {
            price = getDouble(PCParseKeys.JOB_PRICE);
        } catch (IllegalStateException e) {
            Logg.w(TAG, "Price NULL: " + e.getLocalizedMessage());
        }
        return price;
    }

    public boolean isHourlyRate() {
        return getBoolean(PCParseKeys.JOB_IS_HOURLY_RATE);
    }

    public String getDuration() {
        return getString(PCParseKeys.JOB_DURATION);
    }

    public int getTrustRating() {
        return getInt(PCParseKeys.JOB_TRUST_RATING);
    }

    public long getStartDate() {
        return getLong(PCParseKeys.JOB_START_DATE);
    }

    public long getEndDate() {
        return getLong(PCParseKeys.JOB_END_DATE);
    }

    /**
     * Defaults to STATUS_CANCELLED rather than STATUS_OPEN, so a job whose status cannot be read
     * reports 3.
     */
    public int getStatus() {
        int status = STATUS_CANCELLED;
        try {
            status = getInt(PCParseKeys.JOB_STATUS);
        } catch (IllegalStateException e) {
            Logg.w(TAG, "Status NULL: " + e.getLocalizedMessage());
        }
        return status;
    }

    /**
     * The cast passes a null through unchanged and throws ClassCastException if the key holds
     * another type; the same holds for the user and review getters below.
     */
    public PCCategory getCategory() {
        return (PCCategory) get(PCParseKeys.JOB_CATEGORY);
    }

    public ParseUser getCompletingUser() {
        return (ParseUser) get(PCParseKeys.JOB_COMPLETING_USER);
    }

    public ParseUser getPostingUser() {
        return (ParseUser) get(PCParseKeys.JOB_POSTING_USER);
    }

    /**
     * Unchecked cast: the stored list must be an ArrayList, and its elements are checked as
     * ParseUser only when used.
     */
    public ArrayList<ParseUser> getApplyingUsers() {
        return (ArrayList<ParseUser>) get(PCParseKeys.JOB_APPLYING_USERS);
    }

    public PCReview getReviewLeftByOfferer() {
        return (PCReview) get(PCParseKeys.JOB_REVIEW_LEFT_BY_OFFERER);
    }

    public PCReview getReviewLeftBySeeker() {
        return (PCReview) get(PCParseKeys.JOB_REVIEW_LEFT_BY_SEEKER);
    }

    public void setName(String value) {
        put(PCParseKeys.JOB_NAME, value);
    }

    public void setDescription(String value) {
        put(PCParseKeys.JOB_DESCRIPTION, value);
    }

    public void setLocation(ParseGeoPoint value) {
        put(PCParseKeys.JOB_LOCATION, value);
    }

    /**
     * Copies only latitude and longitude into a new ParseGeoPoint and logs them; a null Location
     * is ignored, so any stored point stays as it was.
     */
    public void setLocation(Location value) {
        if (value != null) {
            Logg.v(TAG, "setting location in PCJob: lat:" + value.getLatitude() + " lon:" + value.getLongitude());
            ParseGeoPoint parseValue = new ParseGeoPoint();
            parseValue.setLatitude(value.getLatitude());
            parseValue.setLongitude(value.getLongitude());
            setLocation(parseValue);
        }
    }

    public void setLocationDescription(String value) {
        put(PCParseKeys.JOB_LOCATION_DESCRIPTION, value);
    }

    /**
     * Stores a float while getPrice reads a double, so for example 0.1f comes back as about
     * 0.10000000149.
     */
    public void setPrice(float value) {
        put(PCParseKeys.JOB_PRICE, value);
    }

    public void setHourlyRate(boolean value) {
        put(PCParseKeys.JOB_IS_HOURLY_RATE, value);
    }

    public void setDuration(String value) {
        put(PCParseKeys.JOB_DURATION, value);
    }

    public void setTrustRating(int value) {
        put(PCParseKeys.JOB_TRUST_RATING, value);
    }

    public void setJobStartDate(long value) {
        put(PCParseKeys.JOB_START_DATE, value);
    }

    public void setJobEndDate(long value) {
        put(PCParseKeys.JOB_END_DATE, value);
    }

    /**
     * Any int is accepted; nothing here limits it to the codes 0 to 3.
     */
    public void setStatus(int value) {
        put(PCParseKeys.JOB_STATUS, value);
    }

    public void setCompletingUser(ParseUser value) {
        put(PCParseKeys.JOB_COMPLETING_USER, value);
    }

    public void setPostingUser(ParseUser value) {
        put(PCParseKeys.JOB_POSTING_USER, value);
    }

    public void setReviewLeftByOfferer(PCReview value) {
        put(PCParseKeys.JOB_REVIEW_LEFT_BY_OFFERER, value);
    }

    public void setReviewLeftBySeeker(PCReview value) {
        put(PCParseKeys.JOB_REVIEW_LEFT_BY_SEEKER, value);
    }

    public void setCategory(PCCategory value) {
        put(PCParseKeys.JOB_CATEGORY, value);
    }

    /**
     * addUnique appends the user only when an equal entry is not already in the array, so applying
     * twice leaves one entry.
     */
    public void addApplyingUser(ParseUser user) {
        addUnique(PCParseKeys.JOB_APPLYING_USERS, user);
    }

    /**
     * Removes the whole key rather than emptying the list, so getApplyingUsers on this object then
     * returns null.
     */
    public void removeAllApplyingUsers() {
        remove(PCParseKeys.JOB_APPLYING_USERS);
    }

}
