/*
 * Plain holder for a photo's pixel height, width and reference string.
 */
package com.pelnebex.pockupation.data.places;

public class PhotoItem {
	public int height;
	public String photo_reference;
	public int width;
}
