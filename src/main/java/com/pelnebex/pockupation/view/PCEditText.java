/*
 * AutoCompleteTextView that shows a status icon at its right edge, picked by a PCIconType constant
 * through setRightImage.
 */
package com.pelnebex.pockupation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.pelnebex.pockupation.R;

public class PCEditText extends AutoCompleteTextView {

	public PCEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PCEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PCEditText(Context context) {
		super(context);
	}
	
	public void setRightImage(int type){
		int id = 0;
		// Any other type leaves id at 0, the same as ICON_NONE.
		switch (type) {
		case (PCIconType.ICON_NONE):
			id = 0;
			break;

		case (PCIconType.ICON_CHECK):
			id = R.drawable.pok_ico_tick_blue;
			break;
			
		case (PCIconType.ICON_CROSS):
			id = R.drawable.pok_ico_cross_red;
			break;
		}
		// An id of 0 clears the right icon, and the zeros for left, top and bottom remove any
		// icons there too.
		this.setCompoundDrawablesWithIntrinsicBounds(0, 0, id  , 0);
	}

}
