/*
 * Shared string tags and integer ids for the app's fragments, plus a geocoding request template.
 * Every member is a static final String or int set to a constant, so Java inlines each value where
 * it is used, and changing one means recompiling the code that reads it.
 */
package com.pelnebex.pockupation.data;

/**
 * Fragment ids, fragment tags and other shared constants.
 */
public class Constants {
    //main fragment tags
    public static final String FRAGMENT_TAG_MY_JOBS = "MyJobsTag";
    public static final String FRAGMENT_TAG_FIND_OR_OFFER = "FindOrOfferJobsTag";
    public static final String FRAGMENT_TAG_MY_PROFILE = "MyProfileTag";
    public static final String FRAGMENT_TAG_MY_FEEDBACK = "MyFeedbackTag";
    public static final String FRAGMENT_TAG_CALENDAR = "CalendarTag";
    public static final String FRAGMENT_TAG_ABOUT = "AboutTag";
    public static final String FRAGMENT_TAG_OFFER_JOB = "OfferJobFragment";
    public static final String FRAGMENT_TAG_FIND_JOB = "FindJobFragment";
    //detail fragment tags
    public static final String FRAGMENT_TAG_MY_JOB_DETAIL = "MyJobDetail";
    public static final String FRAGMENT_TAG_FIND_JOB_DETAIL = "FindJobDetail";
    //google:
    public static final String FRAGMENT_TAG_GOOGLE_MAP = "GoogleMap";

    //add new fragment ids
    public static final int FRAGMENT_ID_FIND_OR_OFFER = 0;
    public static final int FRAGMENT_ID_MY_JOBS = 1;
    public static final int FRAGMENT_ID_MY_PROFILE = 2;
    public static final int FRAGMENT_ID_MY_FEEDBACK = 3;
    public static final int FRAGMENT_ID_CALENDAR = 4;
    public static final int FRAGMENT_ID_ABOUT = 5;
    public static final int FRAGMENT_ID_OFFER_JOB = 12;
    public static final int FRAGMENT_ID_FIND_JOB = 11;
    /**
     * Negative, so it cannot collide with the main ids 0 to 5 or the job ids 11, 12, 111 and 121.
     */
    public static final int FRAGMENT_ID_SETTINGS = -100;
    //Detail job fragments:
    public static final int FRAGMENT_ID_MY_JOB_DETAIL = 121;
    public static final int FRAGMENT_ID_FIND_JOB_DETAIL = 111;

    /**
     * Format string for String.format with latitude first and longitude second; for example 48.2
     * and 16.37 give latlng=48.200000,16.370000, because %f prints six decimals and the default
     * locale here is assumed to use a dot.
     */
    public static final String GEOCODE_URL_TEMPLATE = "http://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&sensor=false";
}
