/*
 * ButtonPlus subclass that adds nothing: its three constructors pass their arguments straight to
 * the matching ButtonPlus constructors.
 */
package com.pelnebex.pockupation.view;

import android.content.Context;
import android.util.AttributeSet;

public class PCButton extends ButtonPlus {

	public PCButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PCButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PCButton(Context context) {
		super(context);
	}
	
	
}
