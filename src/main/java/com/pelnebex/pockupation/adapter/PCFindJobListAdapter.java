/*
 * Builds the list rows for jobs loaded by a ParseQueryAdapter query, plus the row that requests
 * the next page. Each job row shows a background colored by trust rating, the title, a relative
 * start time, the location, a rounded price with an optional per-hour label, and the duration.
 * Rows are recycled, so each optional field sets its visibility in every branch and missing values
 * are hidden rather than left from an earlier job.
 */
package com.pelnebex.pockupation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.util.Logg;
import com.pelnebex.pockupation.util.PCDateUtils;
import com.parse.ParseQueryAdapter;

public class PCFindJobListAdapter extends ParseQueryAdapter<PCJob> {

    private static final String TAG = "PCJobsListAdapter";

    public PCFindJobListAdapter(Context context, QueryFactory<PCJob> queryFactory) {
        super(context, queryFactory);
    }
    
    @Override
    public View getItemView(PCJob job, View v, ViewGroup parent) {
        Logg.v(TAG, "---- getItemView ----");

        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_job, parent, false);
        }

        ImageView bgImageView = (ImageView) v.findViewById(R.id.job_list_item_bg);
        // Ratings other than low, medium or high set no image, so a recycled row keeps its previous
        // background.
        switch (job.getTrustRating()) {
            case PCJob.TRUST_RATING_LOW: {
                // green
                bgImageView.setImageResource(R.drawable.bg_rounded_green_solid);
                break;
            }
            case PCJob.TRUST_RATING_MEDIUM: {
                // brown
                bgImageView.setImageResource(R.drawable.bg_rounded_brown_light_solid);
                break;
            }
            case PCJob.TRUST_RATING_HIGH: {
                // red
                bgImageView.setImageResource(R.drawable.bg_rounded_red_solid);
                break;
            }
        }

        TextView titleTextView = (TextView) v.findViewById(R.id.left_title);
        titleTextView.setText(job.getName());

        TextView timeTextView = (TextView) v.findViewById(R.id.left_time);
        // A start date of 0 or less counts as unset; INVISIBLE keeps the text's space so the row
        // layout does not shift.
        if (job.getStartDate() > 0) {
            timeTextView.setText(PCDateUtils.getOurRelativeDateTimeString(parent.getContext(), job.getStartDate()));
            timeTextView.setVisibility(View.VISIBLE);
        } else {
            timeTextView.setVisibility(View.INVISIBLE);
        }

        TextView locationTextView = (TextView) v.findViewById(R.id.left_location);
        // Null and empty location descriptions are both hidden.
        if (job.getLocationDescription() != null) {
            if (job.getLocationDescription().length() > 0) {
                locationTextView.setText(job.getLocationDescription());
                locationTextView.setVisibility(View.VISIBLE);
            } else {
                locationTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            locationTextView.setVisibility(View.INVISIBLE);
        }


        TextView priceTextView = (TextView) v.findViewById(R.id.right_price);
        // The price is rounded to whole units after the pound symbol, e.g. 12.5 becomes 13.
        priceTextView.setText(parent.getResources().getString(R.string.pound_symbol) + Math.round(job.getPrice()));

        TextView rateTextView = (TextView) v.findViewById(R.id.right_per_hour);
        // The per-hour label appears only for hourly jobs; GONE also removes its space.
        if (job.isHourlyRate()) {
            rateTextView.setVisibility(View.VISIBLE);
        } else {
            rateTextView.setVisibility(View.GONE);
        }

        TextView totalTextView = (TextView) v.findViewById(R.id.right_total);
        // A null or empty duration is hidden with GONE, so the row closes up without it.
        if (job.getDuration() != null) {
            if (job.getDuration().length() > 0) {
                totalTextView.setText(job.getDuration());
                totalTextView.setVisibility(View.VISIBLE);
            } else {
                totalTextView.setVisibility(View.GONE);
            }
        } else {
            totalTextView.setVisibility(View.GONE);
        }


        return v;
    }

    @Override
    public View getNextPageView(View v, ViewGroup parent) {
        Logg.v(TAG, "---- getNextPageView ----");

        if (v == null) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_job_next_page, parent, false);
        }
        TextView textView = (TextView) v.findViewById(R.id.item_list_job_next_page_text);
        // Shows the rows loaded so far: the adapter's count less this paging row.
        textView.setText("Loaded " + (getCount() - 1) + " rows. Get more!");
        return v;
    }
    

}
