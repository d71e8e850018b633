/*
 * ImageView showing R.drawable.star_control, whose second layer's drawable level encodes a step
 * count. setLevel and getLevel cast the current drawable to LayerDrawable, so replacing the image
 * with any other kind of drawable makes them throw ClassCastException.
 */
package com.pelnebex.pockupation.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnebex.pockupation.R;

public class PCStarControlImageView extends ImageView {

	public PCStarControlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PCStarControlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PCStarControlImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		this.setImageResource(R.drawable.star_control);
	}
	
	public void setLevel(int level){
		// the second layer's drawable level is 100 per step
		LayerDrawable layer = (LayerDrawable)this.getDrawable();
		Drawable d2 = layer.getDrawable(1);
		// For example, level 3 sets 300 and getLevel divides back to 3; drawable levels run 0 to
		// 10000, which allows up to 100 steps.
		d2.setLevel( 100 * level );
	}

	public int getLevel(){
		LayerDrawable layer = (LayerDrawable)this.getDrawable();
		Drawable d2 = layer.getDrawable(1);
		return d2.getLevel() / 100;
	}
	
	
}
