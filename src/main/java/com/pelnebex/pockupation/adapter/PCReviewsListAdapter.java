/*
 * Feeds a paged list of reviews from a Parse query. ParseQueryAdapter runs the query built by the
 * factory, calls getItemView for each loaded review and calls getNextPageView for the trailing row
 * that asks for the next page. Each review row shows the reviewer's name, the comment, the score
 * as text and as stars, and a profile photo loaded in the background through PCJobDataFiller.
 */
package com.pelnebex.pockupation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.controller.PCJobDataFiller;
import com.pelnebex.pockupation.data.PCParseKeys;
import com.pelnebex.pockupation.data.PCReview;
import com.pelnebex.pockupation.data.PCUser;
import com.pelnebex.pockupation.util.Logg;
import com.pelnebex.pockupation.view.CircleImageView;
import com.pelnebex.pockupation.view.PCStarControlImageView;
import com.parse.ParseQueryAdapter;

public class PCReviewsListAdapter extends ParseQueryAdapter<PCReview> {

	private static final String TAG = "PCReviewsListAdapter";

	/**
	 * The factory builds the query that ParseQueryAdapter runs for each page it loads.
	 */
	public PCReviewsListAdapter(Context context, QueryFactory<PCReview> queryFactory) {
		super(context, queryFactory);
	}


	@Override
	public View getItemView(PCReview object, View v, ViewGroup parent) {
		if (v == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_list_review, parent, false);
		}

		TextView nameTextView = (TextView) v
				.findViewById(R.id.review_list_item_name);
        // The reviewer's name comes from a PCUser stored under PARSE_USER_USER on the leaving
        // user; the cast fails if that entry holds another type.
        PCUser userData = (PCUser) object.getLeavingUser().get(PCParseKeys.PARSE_USER_USER);
        nameTextView.setText(userData.getName());

		TextView commentTextView = (TextView) v
				.findViewById(R.id.comment_box_bg_rectangle);
		// Lets long comments wrap over several lines instead of being cut to one.
		commentTextView.setSingleLine(false);
		commentTextView.setText(object.getText());

        // The same score gives the percentage text and the star level, so they always match: 88
        // shows as "88%" with level 88.
        int score = object.getScore();

		TextView ratingTextView = (TextView) v
				.findViewById(R.id.review_list_item_rating);
		ratingTextView.setText(new StringBuilder().append(score).append("%")
				.toString());


		PCStarControlImageView starView = (PCStarControlImageView) v.findViewById(R.id.review_list_item_star_control);
		starView.setLevel(score);

		CircleImageView circleImageView = (CircleImageView) v.findViewById(R.id.review_list_item_circle);
		// A recycled row drops the previous reviewer's photo first.
		circleImageView.setImageResource(R.drawable.circle_blue);
        // Tags the view with the reviewer's photo file and swaps in the image when it arrives,
        // replacing the placeholder set just above.
        PCJobDataFiller.loadProfilePhoto(userData,circleImageView);

		return v;
	}
	@Override
	public View getNextPageView(View v, ViewGroup parent) {
		Logg.v(TAG, "---- getNextPageView ----");
		if (v == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_list_job_next_page, parent, false);
		}
		TextView textView = (TextView) v
				.findViewById(R.id.item_list_job_next_page_text);
		// Counts the rows loaded so far: getCount less this paging row.
		textView.setText("Loaded " + (getCount() - 1) + " rows. Get more!");
		return v;
	}
}
