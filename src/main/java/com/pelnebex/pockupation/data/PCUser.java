/*
 * Typed accessors for a Parse object of class PCUser, a profile record kept apart from the account
 * and linked to a ParseUser through the USER_USER key. It stores the name, birth date parts,
 * contact, location, subscribed categories, a photo file and rating totals, each under a
 * PCParseKeys constant. Location is converted between Location and ParseGeoPoint as for jobs, and
 * reads return null when no point can be read. Age is derived from the birth year alone.
 */
package com.pelnebex.pockupation.data;

import android.location.Location;
import android.location.LocationManager;

import com.pelnebex.pockupation.util.Logg;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * These methods are used to get and set values in a pre-defined ParseObject.
 */
@ParseClassName("PCUser")
public class PCUser extends ParseObject {

    /**
     * Subtracts the stored birth year from the current calendar year and ignores day and month, so
     * before the birthday this year the result is one higher than the true age.
     */
    public int getAge() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Logg.d("PCJOB", "current year=" + year);
        return year - getDobYear();
    }

    public String getName() {
        return getString(PCParseKeys.USER_NAME);
    }

    public int getDobDay() {
        return getInt(PCParseKeys.USER_DOB_DAY);
    }

    public int getDobMonth() {
        return getInt(PCParseKeys.USER_DOB_MONTH);
    }

    public int getDobYear() {
        return getInt(PCParseKeys.USER_DOB_YEAR);
    }

    public String getContact() {
        return getString(PCParseKeys.USER_CONTACT);
    }

    public String getLocationDescription() {
        return getString(PCParseKeys.USER_LOCATION_DESCRIPTION);
    }

    /**
     * Returns a new Location labelled with the GPS provider name, or null when no point is stored
     * or the read throws IllegalStateException.
     */
    public Location getLocation() {
        //the userLocation could have a null field
        try {
            ParseGeoPoint parseGeoPoint = getParseGeoPoint(PCParseKeys.USER_LOCATION);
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

    /**
     * Unchecked cast of the stored array; elements are checked as PCCategory only when used.
     */
    public ArrayList<PCCategory> getSubscribedCategories() {
        return (ArrayList<PCCategory>) get(PCParseKeys.USER_SUBSCRIBED_CATEGORIES);
    }

    public ParseFile getProfilePhoto() {
        return (ParseFile) get(PCParseKeys.USER_PROFILE_PHOTO);
    }

    public ParseUser getUser() {
        return (ParseUser) get(PCParseKeys.USER_USER);
    }

    /**
     * Total stored as a double, paired with getTotalReviewsCount; no average is computed here.
     */
    public double getTotalRating() {
        return getDouble(PCParseKeys.USER_TOTAL_RATING);
    }

    public int getTotalReviewsCount() {
        return getInt(PCParseKeys.USER_TOTAL_REVIEWS_COUNT);
    }

    public void setUser(ParseUser user) {
        put(PCParseKeys.USER_USER, user);
    }

    public void setName(String value) {
        put(PCParseKeys.USER_NAME, value);
    }

    /**
     * Takes a long, but getDobDay reads the value back with getInt; the same holds for month and
     * year.
     */
    public void setDobDay(long value) {
        put(PCParseKeys.USER_DOB_DAY, value);
    }

    public void setDobMonth(long value) {
        put(PCParseKeys.USER_DOB_MONTH, value);
    }

    public void setDobYear(long value) {
        put(PCParseKeys.USER_DOB_YEAR, value);
    }

    public void setContact(String value) {
        put(PCParseKeys.USER_CONTACT, value);
    }

    public void setLocation(ParseGeoPoint value) {
        put(PCParseKeys.USER_LOCATION, value);
    }

    /**
     * A null Location is ignored and leaves any stored point; unlike the job version, this one
     * logs nothing.
     */
    public void setLocation(Location value) {
        if (value != null) {
            ParseGeoPoint parseValue = new ParseGeoPoint();
            parseValue.setLatitude(value.getLatitude());
            parseValue.setLongitude(value.getLongitude());
            setLocation(parseValue);
        }
    }

    public void setLocationDescription(String value) {
        put(PCParseKeys.USER_LOCATION_DESCRIPTION, value);
    }

    public void setProfilePhoto(ParseFile value) {
        put(PCParseKeys.USER_PROFILE_PHOTO, value);
    }

    public void setTotalRating(double value) {
        put(PCParseKeys.USER_TOTAL_RATING, value);
    }

    public void setTotalReviewsCount(int value) {
        put(PCParseKeys.USER_TOTAL_REVIEWS_COUNT, value);
    }

    /**
     * addAllUnique appends only categories not already in the array, so adding the same selection
     * again changes nothing. Because adding keeps the old entries, replacing the list needs
     * removeAllSubscribedCategories first.
     */
    public void addSubscribedCategories(List<PCCategory> cats) {
        addAllUnique(PCParseKeys.USER_SUBSCRIBED_CATEGORIES, cats);
    }

    /**
     * Drops the key, so getSubscribedCategories returns null rather than an empty list until
     * categories are added again.
     */
    public void removeAllSubscribedCategories() {
        remove(PCParseKeys.USER_SUBSCRIBED_CATEGORIES);
    }

}
