/*
 * Binds a mixed list of section header rows and job rows into one reusable row layout. getView
 * inflates item_list_job_with_header once per recycled view, caches its child views in a
 * ViewHolder stored as the view's tag, and then switches on the job's status. Header statuses show
 * a header text and hide the job block; any other status fills the job block and hides the header.
 * Rows with a negative status cannot be selected. Trust-rating backgrounds come from
 * PCJobDataFiller and relative start times from PCDateUtils.
 */
package com.pelnebex.pockupation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.controller.PCJobDataFiller;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.util.PCDateUtils;

import java.util.List;

public class PCMyJobsListAdapter extends BaseAdapter {

	/**
	 * The caller's list is read on every call. Header rows are PCJob entries that carry a header
	 * status, so positions count headers and jobs alike.
	 */
	private List<PCJob> mData;

	public PCMyJobsListAdapter(List<PCJob> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows with a negative status are disabled and cannot be selected; a job row needs a
		// status of zero or more to stay clickable.
		return mData.get(position).getStatus() >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A recycled row already holds its ViewHolder in the tag, so the lookups by id run only
		// once per inflated view.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_list_job_with_header, parent, false);
			holder = new ViewHolder();

			holder.item = convertView
					.findViewById(R.id.job_list_item_item);
			holder.bg = (ImageView) convertView
					.findViewById(R.id.job_list_item_bg);
			holder.leftTitle = (TextView) convertView
					.findViewById(R.id.left_title);
			holder.leftTime = (TextView) convertView
					.findViewById(R.id.left_time);
			holder.rightPrice = (TextView) convertView
					.findViewById(R.id.right_price);
			holder.rightPerHour = (TextView) convertView
					.findViewById(R.id.right_per_hour);
			holder.rightTotal = (TextView) convertView
					.findViewById(R.id.right_total);
			holder.headerText = (TextView) convertView
					.findViewById(R.id.job_list_item_header_text);
			holder.leftLocation = (TextView) convertView
					.findViewById(R.id.left_location);
			holder.overlay = (ImageView) convertView
					.findViewById(R.id.job_list_item_overlay);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PCJob job = mData.get(position);
		// negative statuses mark section header rows
		switch (mData.get(position).getStatus()) {
		case PCJob.STATUS_HEADER_APPLIED:
			holder.headerText.setText(parent.getResources().getString(
					R.string.job_list_section_header1));
			// Every branch sets the visibility of both the job block and the header, since a
			// recycled view may arrive in the other state.
			holder.item.setVisibility(View.GONE);
			holder.headerText.setVisibility(View.VISIBLE);
			break;
		case PCJob.STATUS_HEADER_POSTED:
			holder.headerText.setText(parent.getResources().getString(
					R.string.job_list_section_header2));
			holder.item.setVisibility(View.GONE);
			holder.headerText.setVisibility(View.VISIBLE);
			break;
		case PCJob.STATUS_HEADER_DAY:
			// Day headers take their text from the job's name rather than from a string resource.
			holder.headerText.setText(job.getName());
			holder.item.setVisibility(View.GONE);
			holder.headerText.setVisibility(View.VISIBLE);
			break;
		default:
			holder.bg.setImageResource(PCJobDataFiller
					.getBgResourceIdForTrustRating(job.getTrustRating()));
			holder.leftTitle.setText(job.getName());
			// A start date of zero or less counts as none. INVISIBLE keeps the time's space, so
			// the row layout does not shift.
			if (job.getStartDate() > 0) {
				holder.leftTime.setText(PCDateUtils.getOurRelativeDateTimeString(
						parent.getContext(), job.getStartDate()));
				holder.leftTime.setVisibility(View.VISIBLE);
			} else {
				holder.leftTime.setVisibility(View.INVISIBLE);
			}
			// A null or empty location hides the field but keeps its space.
			if (job.getLocationDescription() != null) {
				if (job.getLocationDescription().length() > 0) {
					holder.leftLocation
							.setText(job.getLocationDescription());
					holder.leftLocation.setVisibility(View.VISIBLE);
				} else {
					holder.leftLocation.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.leftLocation.setVisibility(View.INVISIBLE);
			}
			// The price is rounded to a whole number after the pound symbol, so 12.5 shows as the
			// symbol then 13, and 12.4 as the symbol then 12.
			holder.rightPrice
					.setText(new StringBuilder()
							.append(parent.getResources().getString(
									R.string.pound_symbol))
							.append(Math.round(job.getPrice())).toString());

			if (job.isHourlyRate()) {
				holder.rightPerHour.setVisibility(View.VISIBLE);
			} else {
				holder.rightPerHour.setVisibility(View.INVISIBLE);
			}
			// A missing or empty duration uses GONE, so unlike time and location it frees its
			// space.
			if (job.getDuration() != null) {
				if (job.getDuration().length() > 0) {
					holder.rightTotal.setText(job.getDuration());
					holder.rightTotal.setVisibility(View.VISIBLE);
				} else {
					holder.rightTotal.setVisibility(View.GONE);
				}
			} else {
				holder.rightTotal.setVisibility(View.GONE);
			}

			holder.item.setVisibility(View.VISIBLE);
			holder.headerText.setVisibility(View.GONE);

			break;
		}
		return convertView;
	}

	private static class ViewHolder {
		View item;
		TextView headerText;
		ImageView bg;
		ImageView overlay;
		TextView leftTitle;
		TextView leftTime;
		TextView leftLocation;

		TextView rightPrice;
		TextView rightPerHour;
		TextView rightTotal;

	}
}
