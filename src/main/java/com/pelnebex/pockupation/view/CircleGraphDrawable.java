/*
 * Draws a pie of filled wedges inside its bounds, one per entry of mColors, rotated by
 * mStartOffsetAngle about the center. A wedge takes its angles from mSweepAngles when that array
 * has an entry for its index, and otherwise gets an equal share of 360 degrees by color count. The
 * setters store the arrays by reference and request no redraw, so changes show at the next draw.
 */
package com.pelnebex.pockupation.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircleGraphDrawable extends Drawable {
	private RectF mRectF;
	private Paint mPaint;

	/**
	 * Null means equal shares; if shorter than mColors, the segments past its end use the equal
	 * share.
	 */
	private float[] mSweepAngles = null;
	
	private int[] mColors = { Color.GRAY, Color.DKGRAY };
	private float mStartOffsetAngle = 0;

	public CircleGraphDrawable() {

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);

		mRectF = new RectF();
	}

	public void setColors(int[] colors) {
		mColors = colors;
	}
	
	public int[] getColors() {
		return mColors;
	}
	
	public float getStartOffsetAngle() {
		return mStartOffsetAngle;
	}

	public void setStartOffsetAngle(float startOffsetAngle) {
		this.mStartOffsetAngle = startOffsetAngle;
	}

	/**
	 * The start angle is the sum of the earlier sweeps, e.g. sweeps {90, 180, 90} put segment 2 at
	 * 270; in the fallback, 4 colors put segment 2 at 180.
	 */
	public float getSegmentStartAngle(int segmentIndex) {
		float startAngle = 0;
		if((mSweepAngles != null) && (segmentIndex < mSweepAngles.length)) {
			for (int i = 0; i < segmentIndex; i++) {
				startAngle += mSweepAngles[i];
			}
		} else {
			startAngle = (360f / mColors.length) * segmentIndex;
		}
		return startAngle;
	}

	public float getSegmentSweepAngle(int segmentIndex) {
		float sweepAngle = 0;
		if((mSweepAngles != null) && (segmentIndex < mSweepAngles.length)) {
			sweepAngle = mSweepAngles[segmentIndex];
		} else {
			sweepAngle = 360f / mColors.length;
		}
		return sweepAngle;
	}
	
	public float[] getSweepAngles() {
		return mSweepAngles;
	}

	public void setSweepAngles(float[] sweepAngles) {
		this.mSweepAngles = sweepAngles;
	}

	@Override
	public void draw(Canvas canvas) {
		// Bounds are read on every draw, so a resize takes effect without extra calls.
		mRectF.set(getBounds());

		canvas.save();
		// save and restore keep the rotation from leaking into later drawing; drawArc measures 0
		// degrees at 3 o'clock, so an offset of -90 moves it to 12 o'clock.
		canvas.rotate(mStartOffsetAngle, mRectF.centerX(), mRectF.centerY());
		for (int i = 0; i < mColors.length; i++) {
			mPaint.setColor(mColors[i]);
			// useCenter true closes each arc through the center, giving wedges rather than rings.
			canvas.drawArc(mRectF, getSegmentStartAngle(i), getSegmentSweepAngle(i), true, mPaint);
		}
		canvas.restore();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
