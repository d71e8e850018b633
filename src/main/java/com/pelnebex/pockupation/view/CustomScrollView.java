/*
 * ScrollView whose touch handling can be switched off. While mInterceptEnabled is false, it never
 * takes touches from its children and it consumes its own touch events without handing them to
 * ScrollView, so it does not scroll.
 */
package com.pelnebex.pockupation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	private boolean mInterceptEnabled = true;
	
	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

 
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if(mInterceptEnabled){
			return super.onTouchEvent(ev);	
		}else{
			// Returning true claims the event so it goes no further.
			return true;
		}	
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(mInterceptEnabled){
			return super.onInterceptTouchEvent(ev);	
		}else{
			return false;
		}
	}
	
	public void setInterceptEnabled(boolean isEnabled){
		this.mInterceptEnabled = isEnabled;
	}

}
