/*
 * Shows a profile: the signed-in user's own when there are no arguments, otherwise the user whose
 * object id arrives under KEY_ID. onViewCreated resolves the ParseUser, either directly or with a
 * background fetch, then reload calls loadData. loadData queries the PCUser row linked to that
 * user, and on success fillData writes the profile fields into the views and wires the click
 * handlers. mUser and mUserData carry state between these steps and are cleared when the view is
 * destroyed. Only the own-profile case offers the edit menu, whose OK result triggers a fresh
 * load.
 */
package com.pelnebex.pockupation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.activity.EditProfileActivity;
import com.pelnebex.pockupation.controller.PCJobDataFiller;
import com.pelnebex.pockupation.data.PCParseKeys;
import com.pelnebex.pockupation.data.PCUser;
import com.pelnebex.pockupation.util.Logg;
import com.pelnebex.pockupation.view.CircleImageView;
import com.pelnebex.pockupation.view.PCStarControlImageView;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

public class MyProfileFragment extends BaseFragment implements View.OnClickListener {

	public static final String KEY_ID = "userId";

	private final String TAG = getClass().getSimpleName();

	private ParseUser mUser;
	private PCUser mUserData;
	/**
	 * Becomes false whenever an arguments bundle is present, even one without KEY_ID. In that case
	 * mUserObjectId stays null and the current user is shown.
	 */
	private boolean mIsMyProfile = true;
	private String mUserObjectId = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			mUserObjectId = args.getString(KEY_ID);
			mIsMyProfile = false;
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
		inflater.inflate(R.layout.fragment_my_profile2, (ViewGroup)v.findViewById(R.id.layout_content_template), true);
		setTitle(R.string.fragment_title_my_profile);
		return v;
	}

	@Override
	public void onDestroyView() {
		// Drops the loaded user and profile, so a rebuilt view resolves them again in
		// onViewCreated.
		mUser = null;
		mUserData = null;
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// With no id, the cached current user is used. If there is none, the logged-out view shows
		// and no query runs.
		if (mUserObjectId == null) {
			mUser = ParseUser.getCurrentUser();
			if (mUser == null) {
				showNotLoggedIn();
			} else {
				reload(view);
			}
		} else {

			ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
			query.getInBackground(mUserObjectId, new GetCallback<ParseUser>() {
				@Override
				public void done(ParseUser user, ParseException e) {
					// The view may be gone by the time the fetch returns. mUser is set and a
					// reload run only on success; a failure shows the empty view.
					if (getView() == null) {
						Logg.d(TAG, "Fragment destroyed");
					} else {
						if(e == null) {
							mUser = user;
							reload(getView());
						} else {
							showEmpty();
						}
					}
				}
			});
		}
	}
	
	@Override
	public void reload(View v) {
		super.reload(v);
		loadData();
	}


	private void loadData() {
		Logg.v(TAG, "loadData");

		showProgress();

		// mUser is null after a logout from this screen or when no user was resolved. It shows the
		// login error text.
		if (mUser == null) {
			showEmpty(getView().getRootView(), R.string.login_error);
		} else {
			
			// The logout control is visible only when the user shown is the current user.
			if (!mUser.equals(ParseUser.getCurrentUser())) {
				getView().findViewById(R.id.my_profile_login).setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.my_profile_login).setVisibility(View.VISIBLE);
			}

			ParseQuery<PCUser> userQuery = ParseQuery.getQuery(PCUser.class);
			// Finds profile rows whose user pointer is mUser. Only the first match is used.
			userQuery.whereEqualTo(PCParseKeys.USER_USER, mUser);
			userQuery.findInBackground(new FindCallback<PCUser>() {
				@Override
				public void done(List<PCUser> objects, ParseException e) {
					if (getView() == null) {
						Logg.d(TAG, "fragment destroyed");
						return;
					}
					if (e == null) {
						Logg.d(TAG, "user loading success");
						if (objects.size() > 0) {
							MyProfileFragment.this.mUserData = objects.get(0);
							fillData();
							showContent();
						} else {
							// With no matching PCUser row, the empty view shows; only the
							// logged-in user's own session is logged out.
							if (mUser.equals(ParseUser.getCurrentUser())) {
								ParseUser.logOut();
							}
							showEmpty();
						}
					} else {
						Logg.w(TAG, "user loading error, code = " + e.getCode());
						showEmpty();
					}
				}
			});
		}
	}

	private void fillData() {
		TextView nameView = (TextView)getView().findViewById(R.id.my_profile_name);
		nameView.setText(mUserData.getName());
		
		TextView ageView = (TextView)getView().findViewById(R.id.my_profile_text_age_value);
		// Concatenating with an empty string turns the numeric age into text for setText.
		ageView.setText("" + mUserData.getAge());

		TextView locationView = (TextView)getView().findViewById(R.id.my_profile_text_location_description);
		locationView.setText("" + mUserData.getLocationDescription());

		TextView ratingView = (TextView)getView().findViewById(R.id.my_profile_text_rating);
		// Rounds the rating to an int, so 72.5 gives 73. The same value is used as the percent
		// text and as the star control's level.
		int rating = (int)Math.round(mUserData.getTotalRating());
		ratingView.setText(rating+"%");
		
		TextView countView = (TextView)getView().findViewById(R.id.my_profile_text_count);
		countView.setText("" + mUserData.getTotalReviewsCount());
		
		PCStarControlImageView starControl = (PCStarControlImageView)getView().findViewById(R.id.job_list_item_star);
		starControl.setLevel(rating);
		// The star, the rating container and the logout control all route to onClick below.
		starControl.setOnClickListener(this);

		CircleImageView photoView = (CircleImageView)getView().findViewById(R.id.my_profile_profile_image);
		PCJobDataFiller.loadProfilePhoto(mUserData, photoView);

		View view = getView().findViewById(R.id.my_profile_rating_container);
		view.setOnClickListener(this);

		getView().findViewById(R.id.my_profile_login).setOnClickListener(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (mIsMyProfile && ParseUser.getCurrentUser() != null) {
			inflater.inflate(R.menu.menu_my_profile, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_edit:
			Logg.d(TAG, "clicked edit profile");
			// The request code 1002 is matched in onActivityResult.
			startActivityForResult(new Intent(getActivity(), EditProfileActivity.class), 1002);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the edit screen reloads the profile. Any other result leaves the
		// data on screen as it is.
		if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
			Logg.d(TAG, "reloading profile data...");
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.job_list_item_star:
		case R.id.my_profile_rating_container:
			// On the own profile null is passed, and on another user's profile that ParseUser is
			// passed.
			if (mIsMyProfile) {
				getMainActivity().showUserFeedback(null);
			} else {
				getMainActivity().showUserFeedback(mUser);
			}
			break;
		case R.id.my_profile_login:
			Logg.v(TAG, "my_profile_login");
			// Signs out and clears mUser, then asks the activity to build its current fragment id
			// again, so loadData would show the login error.
			ParseUser.logOut();
			mUser = null;
			getMainActivity().initFragment(getMainActivity().getCurrentFragmentId()); // attempt to re-create
			break;
		}
	}
}
