/*
 * Draws a column of dots down the horizontal center over two background rectangles that split the
 * view into left and right halves. The dot radius comes from a dimension resource, dots start
 * white and the halves transparent. Each setter changes a paint and calls invalidate, so the next
 * onDraw uses it.
 */
package com.pelnebex.pockupation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelnebex.pockupation.R;

public class PCDottedVerticalLineView extends View {

	private Paint paintDots = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bgLeft = new Paint();
	private Paint bgRight = new Paint();
	private float mRadius = 3f;

	public PCDottedVerticalLineView(Context context) {
		super(context);
		configureViews(context);
	}

	public PCDottedVerticalLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureViews(context);
	}

	public PCDottedVerticalLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureViews(context);
	}

	public void configureViews(Context context) {
		
		mRadius  = getResources().getDimension(R.dimen.job_list_item_text_dot_size);
		
		paintDots.setStyle(Paint.Style.FILL_AND_STROKE);
		paintDots.setColor(getResources().getColor(R.color.white));

		bgLeft.setStyle(Paint.Style.FILL);
		bgRight.setStyle(Paint.Style.FILL);

		bgLeft.setColor(getResources().getColor(R.color.transparent));
		bgRight.setColor(getResources().getColor(R.color.transparent));
	}
	
	/**
	 * Arguments are color resource ids resolved here, unlike setColor, which takes a color value.
	 */
	public void setRectBackground(int bgColorLeft, int bgColorRight){
		bgLeft.setColor(getResources().getColor(bgColorLeft));
		bgRight.setColor(getResources().getColor(bgColorRight));
		invalidate();
	}

	public void setRectBackground(int bgColor){
		bgLeft.setColor(getResources().getColor(bgColor));
		bgRight.setColor(getResources().getColor(bgColor));
		invalidate();
	}

	public void setColor(int colorDots){
		paintDots.setColor(colorDots);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		float increaseFactor = 0;
		float y = 0;

		// The halves split at the integer getWidth()/2, the same x used for the dot centers.
		canvas.drawRect(0, 0, getWidth()/2, getHeight(), bgLeft);
		canvas.drawRect(getWidth()/2, 0, getWidth(), getHeight(), bgRight);
		while (y < getHeight()) {
			// Dot centers are 4 radii apart, leaving a gap of 2 radii, e.g. radius 3 and height 10
			// draw dots at y 0 and 12. The first dot sits on the top edge, the last may fall past
			// the bottom, and mRadius must be positive for y to advance.
			y = increaseFactor * mRadius;
			canvas.drawCircle(getWidth()/2, y, mRadius, paintDots);
			increaseFactor += 4.0f;
		}

	}
}
