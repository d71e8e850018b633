/*
 * Compound view that inflates component_home_button_line, holding a circle image, a label on the
 * circle and a value text. When created from XML, the styled attributes set the circle drawable,
 * value color and label. When created in code, no attributes are applied and the layout's own
 * values stay. setValue both makes the value text visible and sets it.
 */
package com.pelnebex.pockupation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnebex.pockupation.R;

public class PCHomeLineView extends RelativeLayout {

	private ImageView	mCircleView;
	private TextView	mCircleText;
	private TextView	mValueText;

	public PCHomeLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public PCHomeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public PCHomeLineView(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.component_home_button_line, this);

		mCircleView = (ImageView) findViewById(R.id.circle_button);
		mCircleText = (TextView) findViewById(R.id.circle_button_text);
		mValueText = (TextView) findViewById(R.id.home_line_value);
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PCHomeLineView);

			// init here
			this.setCircleColor(a.getResourceId(R.styleable.PCHomeLineView_lineCircleDrawable, R.drawable.circle_blue));
			this.setValueTextColor(a.getColor(R.styleable.PCHomeLineView_lineValueColor, getResources().getColor(R.color.blue_light)));
			this.setCircleText(a.getString(R.styleable.PCHomeLineView_lineCircleText));
			// The TypedArray is recycled only after all three values are read.
			a.recycle();
		}
	}

	public void setCircleColor(int resId) {

		mCircleView.setImageResource(resId);
	}

	public void setCircleText(String text) {
		mCircleText.setText(text);
	}

	public void setValue(String text) {
		// Visibility is set on every update, so a value text hidden elsewhere shows again.
		mValueText.setVisibility(View.VISIBLE);
		mValueText.setText(text);
	}

	public void setValueTextColor(int color) {
		mValueText.setTextColor(color);
	}

}
