package com.pelnebex.pockupation.data.places;

/**
 * One geocoding result; only the readable address is kept.
 */
public class ResultItem {
    public String formatted_address;
}
