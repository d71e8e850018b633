/*
 * Compound view that inflates R.layout.datetimebox into itself, holding an icon and a text view.
 * Clicks on either child go to a PCDateTimeBoxListener, which receives the box itself so one
 * listener can tell several boxes apart. Every constructor runs init, so the child fields are set
 * before setEnabled, setText or setIconVisibility are called.
 */
package com.pelnebex.pockupation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnebex.pockupation.R;

public class PCDateTimeBox extends RelativeLayout implements View.OnClickListener {

	private TextViewPlus		mTextView;
	private ImageView			mImageView;

	private PCDateTimeBoxListener	mDateTimeBoxListener;

	public PCDateTimeBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PCDateTimeBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PCDateTimeBox(Context context) {
		super(context);
		init();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// ViewGroup.setEnabled does not reach the children, so both are toggled here to show the
		// state.
		mTextView.setEnabled(enabled);
		mImageView.setEnabled(enabled);
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.datetimebox, this);

		mImageView = (ImageView) findViewById(R.id.datetimebox_icon);
		mImageView.setOnClickListener(this);

		mTextView = (TextViewPlus) findViewById(R.id.datetimebox_textview);
		// The tag holds the box's id as it is when init runs; a later setId does not update it.
		mTextView.setTag(Integer.valueOf(getId()));
		mTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked child is told apart by its type; with no listener set, clicks are ignored.
		if (v instanceof ImageView && mDateTimeBoxListener !=null) {
			mDateTimeBoxListener.onIconClick(this);
		}
		if (v instanceof TextViewPlus && mDateTimeBoxListener !=null) {
			mDateTimeBoxListener.onTextViewClick(this);
		}
	}

	public void setIconVisibility(int visibility) {
		mImageView.setVisibility(visibility);
	}

	public void setText(String what) {
		mTextView.setText(what);
	}

	public void setText(int what) {
		mTextView.setText(what);
	}
	
	public void setDateTimeBoxListener(PCDateTimeBoxListener dateTimeBoxListener){
		this.mDateTimeBoxListener = dateTimeBoxListener;
	}
	
	public interface PCDateTimeBoxListener{
		public void onIconClick(PCDateTimeBox pcDateTimeBox);
		public void onTextViewClick(PCDateTimeBox pcDateTimeBox);
	}
	
}
