/*
 * Lists the reviews one user has received, newest first, in pages of ITEMS_PER_PAGE. onCreate
 * reads an optional object id under KEY_ID. onViewCreated then takes the signed-in user when there
 * is no id, or fetches that ParseUser first, and reload builds the list from mUser. Tapping a
 * review opens the profile of the user who left it.
 */
package com.pelnebex.pockupation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.adapter.PCReviewsListAdapter;
import com.pelnebex.pockupation.data.PCParseKeys;
import com.pelnebex.pockupation.data.PCReview;
import com.pelnebex.pockupation.util.Logg;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.parse.ParseUser;

import java.util.List;

@SuppressWarnings({"UnusedDeclaration"})
public class MyFeedbackFragment extends BaseFragment {
	private final String TAG = getClass().getSimpleName();

	private static final int ITEMS_PER_PAGE = 10;

	private ParseUser mUser;

	// Argument key for the object id of the user whose feedback is shown; when it is absent, the
	// signed-in user is shown.
	public static final String KEY_ID = "userId";

	private String mUserObjectId = null;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);

		Bundle args = getArguments();

		if (args != null) {
			mUserObjectId = args.getString(KEY_ID);
		}
		Logg.d(TAG, "user id = " + mUserObjectId);
	}

	@Override
	public void onResume() {
		super.onResume();
		tracker.sendView(getClass().getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logg.v(TAG, "---- onCreateView ----");
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.fragment_my_feedback, (ViewGroup) v
				.findViewById(R.id.layout_content_template), true);
		setTitle(R.string.fragment_title_my_feedback);

		return v;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		if (mUserObjectId == null) {
			// Display current user feedback
			mUser = ParseUser.getCurrentUser();
			reload(view);
		} else {
			ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
			// On a fetch error reload is never called, so no list is built.
			query.getInBackground(mUserObjectId, new GetCallback<ParseUser>() {

				@Override
				public void done(ParseUser user, ParseException e) {
					if (getView() == null) {
						//Fragment destroyed asynchronously
						Logg.d(TAG, "Fragment destroyed");
						return;
					}
					if (e == null) {
						mUser = user;
						reload(getView());
					}
				}

			});
		}
	}

	@Override
	public void reload(View v) {
		// v is not used; the list adapter is rebuilt from mUser.
		loadData();
	}

	private void loadData() {
		ParseUser user = ParseUser.getCurrentUser();
		// A signed-in user is needed even when showing another user's reviews; without one only
		// showNotLoggedIn runs.
		if (user == null) {
			showNotLoggedIn();
		} else {
			ParseQueryAdapter.QueryFactory<PCReview> factory = new ParseQueryAdapter.QueryFactory<PCReview>() {

				@Override
				public ParseQuery<PCReview> create() {
					ParseQuery<PCReview> query =
							new ParseQuery<PCReview>(PCReview.class);
					// mUser is read when the adapter runs the query, so it must be set before this
					// adapter loads.
					query.whereEqualTo(PCParseKeys.REVIEW_RECEIVING_USER, mUser);
					query.orderByDescending(PCParseKeys.PARSE_UPDATED_AT);
					// Each result also carries the review's reviewLeavingUser object and that
					// object's user pointer.
					query.include("reviewLeavingUser.user");
					return query;
				}

			};
			ListView lv = (ListView) getView().findViewById(R.id.my_feedback_listview);

			PCReviewsListAdapter adapter = new PCReviewsListAdapter(
					getActivity(), factory);
			adapter.setObjectsPerPage(ITEMS_PER_PAGE);
			adapter.addOnQueryLoadListener(new ParseQueryAdapter.OnQueryLoadListener<PCReview>() {

				@Override
				public void onLoading() {
					showProgress();
				}

				@Override
				public void onLoaded(List<PCReview> objects, Exception e) {
					// The callback can come after the view is gone, so in that case it touches no
					// views.
					if (getView() == null) {
						//Fragment destroyed asynchronously
						Logg.d(TAG, "fragment destroyed");
					} else if (e == null) {
						showContent();
					} else {
						showEmpty();
					}
				}
			});
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
					// The tapped row's item is a PCReview, and its leaving user is handed to
					// showUserProfile.
					PCReview review = (PCReview) adapterView.getItemAtPosition(position);
					ParseUser user = review.getLeavingUser();
					getMainActivity().showUserProfile(user);
				}
			});
			lv.setAdapter(adapter);

		}
	}
}
