/*
 * Holds a list of ResultItem entries with a status string.
 */
package com.pelnebex.pockupation.data.places;

import java.util.List;

public class PlacesResponse {
    public List<ResultItem> results;
    public String status;
}
