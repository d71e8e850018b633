/*
 * Supplies the side menu rows from resource arrays read once in the constructor: titles, icons and
 * colors, all indexed by row position. Each row also has a value text that starts as "2" and is
 * replaced through setValue. The row count comes from the titles array, so the icon and color
 * arrays need at least as many entries. getView reuses rows through a ViewHolder kept in the view
 * tag.
 */
package com.pelnebex.pockupation.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnebex.pockupation.R;

public class PCSideMenuAdapter extends BaseAdapter {

	/**
	 * Row titles; their length fixes the row count and the sizes of mIcons and mValues.
	 */
	private String[] mTitles;
	private int[] mIcons;
	private int[] mColors;
	private String[] mValues;

	public PCSideMenuAdapter(Context context) {
		mTitles = context.getResources().getStringArray(R.array.sidemenu_titles);

		TypedArray tmpImages = context.getResources().obtainTypedArray(
				R.array.sidemenu_icons);
		mIcons = new int[mTitles.length];

		for (int i = 0; i < mTitles.length; i++) {
			// getResourceId gives 0 when an index holds no resource.
			mIcons[i] = tmpImages.getResourceId(i, 0);
		}
		// The TypedArray is read fully before recycle, which hands it back to the resources.
		tmpImages.recycle();

		mColors = context.getResources().getIntArray(R.array.sidemenu_colors);

		mValues = new String[mTitles.length];

		for (int i = 0; i < mTitles.length; i++) {
			mValues[i] = "2";
		}



	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}

	/**
	 * Only stores the text; nothing here redraws the list, so the row shows the new value the next
	 * time getView binds it. A position outside the titles range throws.
	 */
	public void setValue(int position, String value) {
		mValues[position] = value;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_list_drawer, parent, false);
			holder = new ViewHolder();

			holder.icon = (ImageView) convertView
					.findViewById(R.id.sidemenu_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.sidemenu_title);
			holder.value = (TextView) convertView
					.findViewById(R.id.sidemenu_value);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.icon.setImageResource(mIcons[position]);
		holder.title.setText(mTitles[position]);
		holder.value.setText(mValues[position]);
		// getIntArray holds packed color values, so they go straight to setTextColor.
		holder.value.setTextColor(mColors[position]);

		return convertView;
	}

	private static class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView value;
	}

}
