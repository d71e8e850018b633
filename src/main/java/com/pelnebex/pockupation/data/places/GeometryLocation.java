/*
 * Plain holder for a latitude and longitude pair of doubles.
 */
package com.pelnebex.pockupation.data.places;

public class GeometryLocation {
	public double lat;
	public double lng;
}
