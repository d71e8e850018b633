/*
 * Compound view that inflates component_level_indicator and shows a CircleGraphDrawable as the
 * background image, with a text label on top. The drawable is made in init with an offset of -90
 * so its first segment starts at the top. setType picks a color array resource and label for
 * TYPE_ALL or TYPE_NORMAL, while other values are only stored.
 */
package com.pelnebex.pockupation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnebex.pockupation.R;

public class PCLevelIndicatorView extends RelativeLayout {

	public static final int TYPE_ALL = 0;
	public static final int TYPE_NORMAL = 2;

	private ImageView mBgImageView;
	private TextView mTextView;
	private CircleGraphDrawable mBgDrawable;
	/**
	 * The colors are applied only by setType; until it is called, the drawable keeps its own gray
	 * defaults even though mType reads TYPE_NORMAL.
	 */
	private int mType = TYPE_NORMAL;

	public PCLevelIndicatorView(Context context) {
		super(context);
		init();
	}

	public PCLevelIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PCLevelIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.component_level_indicator, this);

		mBgImageView = (ImageView) findViewById(R.id.level_indicator_bg);
		mBgDrawable = new CircleGraphDrawable();
		setStartOffsetAngle(-90);
		mBgImageView.setImageDrawable(mBgDrawable);

		mTextView = (TextView) findViewById(R.id.level_indicator_text);
	}
	
	public void setColors(int[] colors) {
		// Neither this method nor the drawable requests a redraw, so the new colors appear when
		// the image next draws.
		mBgDrawable.setColors(colors);
	}
	
	public void setStartOffsetAngle(float startOffsetAngle) {
		mBgDrawable.setStartOffsetAngle(startOffsetAngle);
	}
	
	public void setText(String text) {
		mTextView.setText(text);
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;

		switch (type) {
		case TYPE_ALL:
			setColors(this.getResources().getIntArray(R.array.circle_colors_type_all));
			setText("");
			break;
		case TYPE_NORMAL:
			setColors(this.getResources().getIntArray(R.array.circle_colors_type_normal));
			setText("N");
			break;

		default:
			break;
		}
	}

}
