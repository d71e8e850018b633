package com.pelnebex.pockupation.view;

/**
 * Values for PCEditText.setRightImage; each must stay distinct for its switch.
 */
public class PCIconType {

	//no image
	public static final int ICON_NONE = 0;

	// right image with tick
	public static final int ICON_CHECK = 1;
	
	// right image with red cross
	public static final int ICON_CROSS = 2;

}
