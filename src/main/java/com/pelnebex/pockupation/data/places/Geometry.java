/*
 * Wraps one GeometryLocation field, a latitude and longitude pair.
 */
package com.pelnebex.pockupation.data.places;

public class Geometry {
	public GeometryLocation location;
}
