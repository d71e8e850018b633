/*
 * Shows the signed-in user's jobs in one list, with two tabs for current and archived jobs.
 * Switching tabs or refreshing sets mCurrentTab and calls reload. Its loadData starts two Parse
 * queries together, one for jobs the user posted and one for jobs the user applied for, each
 * filtered to the tab's status range. Each callback stores its list and done flag in the shared
 * fields, then calls showContentIfWeCan. That method waits for both flags before sortData merges
 * the lists with section markers and fillData binds them. Tapping a row opens the my-job detail
 * for the user's own postings and the find-job detail otherwise.
 */
package com.pelnebex.pockupation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelnebex.pockupation.MainActivity;
import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.adapter.PCMyJobsListAdapter;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.data.PCParseKeys;
import com.pelnebex.pockupation.util.Logg;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyJobsFragment extends BaseFragment {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Read by loadData when it builds the status filters. It starts on the current tab, so the
	 * first load shows open and assigned jobs.
	 */
	private int mCurrentTab = TAB_CURRENT;

	private static final int TAB_CURRENT = 0;
	private static final int TAB_ARCHIVED = 1;

	/**
	 * These results and flags are shared by the two query callbacks. loadData clears both flags
	 * before each pair of queries, so showContentIfWeCan waits for the new pair of results.
	 */
	private List<PCJob> appliedForJobsList;
	private List<PCJob> postedJobsList;
	private boolean postedJobsDone = false;
	private boolean appliedForJobsDone = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logg.v(TAG, "---- onCreateView ----");
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Inflates the job list into the base template's content slot and attaches it there, so
		// the method returns the base view, not the inflated layout.
		inflater.inflate(R.layout.fragment_my_jobs, (ViewGroup)v.findViewById(R.id.layout_content_template), true);
		return v;
	}

	@Override
	public void onDestroyView() {
		((ListView)getView().findViewById(R.id.my_jobs_list_view)).setAdapter(null);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports a screen view under the class name each time the fragment resumes.
		tracker.sendView(getClass().getSimpleName());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initViews(view);
		showCurrent(view);
		
		Logg.d(TAG, "adapter null, do reload");
		// This runs after showCurrent, which has already called reload. Each call to loadData
		// clears the done flags and issues its own pair of queries.
		reload(view);
	}

	@Override
	public void reload(View v) {
		// The queries are issued first, and then the base class's reload runs.
		loadData(v);
		super.reload(v);
	}

	private void initViews(View root) {
		// The left button is the current tab and starts selected, which matches the initial value
		// of mCurrentTab.
		Button button = (Button)root.findViewById(R.id.tab_bar_button_left);
		button.setSelected(true);
		button.setText(getString(R.string.find_job_tab_button_current));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getRootView hands showCurrent the whole hierarchy, where it looks up both tab
				// buttons and the list.
				showCurrent(v.getRootView());
			}
		});

		button = (Button)root.findViewById(R.id.tab_bar_button_right);
		button.setText(getString(R.string.find_job_tab_button_archived));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showArchived(v.getRootView());
			}
		});
		
		setTitle(R.string.fragment_title_my_jobs);
	}

	private void showCurrent(View v) {
		v.findViewById(R.id.tab_bar_button_left).setSelected(true);
		v.findViewById(R.id.tab_bar_button_right).setSelected(false);
		// The tab must be set before reload, because loadData reads it to pick the status filter.
		// The adapter is cleared so the old tab's rows are not shown while the new queries run.
		mCurrentTab = TAB_CURRENT;
		((ListView)v.getRootView().findViewById(R.id.my_jobs_list_view)).setAdapter(null);
		reload(v);
	}

	private void showArchived(View v) {
		v.findViewById(R.id.tab_bar_button_left).setSelected(false);
		v.findViewById(R.id.tab_bar_button_right).setSelected(true);
		mCurrentTab = TAB_ARCHIVED;
		((ListView)v.getRootView().findViewById(R.id.my_jobs_list_view)).setAdapter(null);
		reload(v);
	}

	/**
	 * Fills the list only once both queries have succeeded. An error, or neither having reported
	 * back, shows the empty view. If just one has, it waits for the other callback.
	 */
	private void showContentIfWeCan(View rootView, ParseException e) {
		if (e != null) {
			showEmpty(rootView);
		} else if (postedJobsDone && appliedForJobsDone) {
			showContent();
			fillData(rootView, sortData(postedJobsList, appliedForJobsList));
		} else if (!postedJobsDone && !appliedForJobsDone) {
			showEmpty(rootView);
		} else {
			Logg.v(TAG, "still loading...");
		}
	}

	private void loadData(final View rootView) {

		// The progress view stays up until a callback reaches showContentIfWeCan, or until the
		// user check below shows the logged-out view.
		showProgress(rootView);

		// Reset before the queries are issued. Each callback sets its own flag, and only on
		// success.
		postedJobsDone = false;
		appliedForJobsDone = false;

		if (ParseUser.getCurrentUser() != null) {

			// Posted query: finds jobs whose posting user is the current user and fetches only the
			// listed fields. include() also loads the posting user object, whose object id the row
			// click compares.
			ParseQuery<PCJob> postedJobs = ParseQuery.getQuery(PCJob.class);
			postedJobs.whereEqualTo(PCParseKeys.JOB_POSTING_USER, ParseUser.getCurrentUser());
			Collection<String> postedKeys = new ArrayList<String>();
			postedKeys.add(PCParseKeys.JOB_NAME);
			postedKeys.add(PCParseKeys.JOB_PRICE);
			postedKeys.add(PCParseKeys.JOB_START_DATE);
			postedKeys.add(PCParseKeys.JOB_LOCATION);
			postedKeys.add(PCParseKeys.JOB_LOCATION_DESCRIPTION);
			postedKeys.add(PCParseKeys.JOB_DURATION);
			postedKeys.add(PCParseKeys.JOB_TRUST_RATING);
			postedKeys.add(PCParseKeys.JOB_POSTING_USER);
			postedKeys.add(PCParseKeys.JOB_IS_HOURLY_RATE);
			postedJobs.selectKeys(postedKeys);
			postedJobs.include(PCParseKeys.JOB_POSTING_USER);
			// The current tab keeps open and assigned jobs and the archived tab the done and
			// cancelled ones, so the tabs never overlap. Any other tab value adds no status filter.
			switch (mCurrentTab) {
			case TAB_CURRENT:
				postedJobs.whereLessThanOrEqualTo(PCParseKeys.JOB_STATUS, PCJob.STATUS_ASSIGNED);
				break;
			case TAB_ARCHIVED:
				postedJobs.whereGreaterThanOrEqualTo(PCParseKeys.JOB_STATUS, PCJob.STATUS_DONE);
				break;
			}
			// The callback runs later, possibly after the fragment's view is gone, so it checks
			// getView before touching the UI.
			postedJobs.findInBackground(new FindCallback<PCJob>() {
				public void done(List<PCJob> postedJobs, ParseException e) {

					if (getView() == null) {
						Logg.d(TAG, "fragment destroyed");
						return;
					}
					// Marked done only on success, so after an error the other query's completion
					// leaves the empty view rather than showing a stale postedJobsList.
					postedJobsDone = e == null;
 
					if (e == null) {
						Logg.d(TAG, "Retrieved " + postedJobs.size() + " objects");
						MyJobsFragment.this.postedJobsList = postedJobs;
						showContentIfWeCan(rootView, null);
					} else {
						Logg.w(TAG, "Error: " + e.getMessage());
						showContentIfWeCan(rootView, e);
					}
				}
			});

			// Applied query: whereEqualTo on the applying-users array matches jobs whose array
			// contains the current user. This query includes the applying users rather than the
			// posting user.
			ParseQuery<PCJob> appliedForJobs = ParseQuery.getQuery(PCJob.class);
			appliedForJobs.whereEqualTo(PCParseKeys.JOB_APPLYING_USERS, ParseUser.getCurrentUser());
			Collection<String> appliedKeys = new ArrayList<String>();
			appliedKeys.add(PCParseKeys.JOB_NAME);
			appliedKeys.add(PCParseKeys.JOB_PRICE);
			appliedKeys.add(PCParseKeys.JOB_START_DATE);
			appliedKeys.add(PCParseKeys.JOB_LOCATION);
			appliedKeys.add(PCParseKeys.JOB_LOCATION_DESCRIPTION);
			appliedKeys.add(PCParseKeys.JOB_DURATION);
			appliedKeys.add(PCParseKeys.JOB_TRUST_RATING);
			appliedKeys.add(PCParseKeys.JOB_APPLYING_USERS);
			appliedKeys.add(PCParseKeys.JOB_POSTING_USER);
			appliedKeys.add(PCParseKeys.JOB_IS_HOURLY_RATE);
			appliedForJobs.selectKeys(appliedKeys);
			appliedForJobs.include(PCParseKeys.JOB_APPLYING_USERS);
			// Uses the same status split as the posted query, so both halves of the list belong to
			// the same tab.
			switch (mCurrentTab) {
			case TAB_CURRENT:
				appliedForJobs.whereLessThanOrEqualTo(PCParseKeys.JOB_STATUS, PCJob.STATUS_ASSIGNED);
				break;
			case TAB_ARCHIVED:
				appliedForJobs.whereGreaterThanOrEqualTo(PCParseKeys.JOB_STATUS, PCJob.STATUS_DONE);
				break;
			}
			appliedForJobs.findInBackground(new FindCallback<PCJob>() {
				public void done(List<PCJob> appliedForJobs, ParseException e) {

					// The flag is set even when the view is gone. In that case the callback
					// returns without touching the UI.
					appliedForJobsDone = e == null;

					if (getView() == null) {
						Logg.d(TAG, "fragment destroyed");
						return;
					}
					if (e == null) {
						Logg.d(TAG, "Retrieved " + appliedForJobs.size() + " objects");
						MyJobsFragment.this.appliedForJobsList = appliedForJobs;
						showContentIfWeCan(rootView, null);
					} else {
						Logg.w(TAG, "Error: " + e.getMessage());
						showContentIfWeCan(rootView, e);
					}
				}
			});
		} else {
			// With no signed-in user no queries start, so both flags stay false.
			showNotLoggedIn();
		}
	}

	private void fillData(View rootView, List<PCJob> objects) {
		// A new adapter is built on each fill. Its rows include the marker entries added by
		// sortData.
		PCMyJobsListAdapter adapter = new PCMyJobsListAdapter(objects);
		ListView lv = (ListView)rootView.findViewById(R.id.my_jobs_list_view);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logg.v(TAG, "---- onItemClick ---- position = " + position);
				// Compares the object id of the row's posting user with the current user's. A
				// match opens the my-job detail, and anything else, such as a job posted by
				// someone else, opens the find-job detail. The clicked PCJob is passed along.
				if (ParseUser.getCurrentUser() != null && ((PCJob)parent.getAdapter().getItem(position)).getPostingUser().getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
					((MainActivity)getActivity()).initFragment(Constants.FRAGMENT_ID_MY_JOB_DETAIL, true, parent.getAdapter().getItem(position));
				} else {
					((MainActivity)getActivity()).initFragment(Constants.FRAGMENT_ID_FIND_JOB_DETAIL, true, parent.getAdapter().getItem(position));
				}
			}
		});
	}

	/**
	 * Sorts each group newest updatedAt first and puts applied jobs before posted jobs. Each
	 * non-empty group is preceded by a blank PCJob marker with status STATUS_HEADER_APPLIED or
	 * STATUS_HEADER_POSTED. For example, 2 applied and 3 posted give 7 entries: marker, 2 jobs, marker, 3
	 * jobs. Null or empty inputs give an empty list.
	 */
	private List<PCJob> sortData(List<PCJob> postedJobs, List<PCJob> appliedForJobs) {

		// Sorts in descending order: the later updatedAt compares as smaller and so comes first,
		// and equal times return 0. For example, times of 2000 and 1000 ms give -1, so the 2000
		// job sorts ahead.
		Comparator<PCJob> comparator = new Comparator<PCJob>() {

			@Override
			public int compare(PCJob lhs, PCJob rhs) {
				return (lhs.getUpdatedAt().getTime() > rhs.getUpdatedAt().getTime()) ? -1 : ((lhs.getUpdatedAt().getTime() < rhs.getUpdatedAt().getTime()) ? 1 : 0);
			}
		};

		ArrayList<PCJob> objects = new ArrayList<PCJob>();
		if (appliedForJobs != null && appliedForJobs.size() > 0) {
			// Sorts the given lists in place. These are the lists the callbacks stored in the
			// fragment's fields.
			Collections.sort(appliedForJobs, comparator);
			PCJob job = new PCJob();
			job.setStatus(PCJob.STATUS_HEADER_APPLIED);
			objects.add(job);
			objects.addAll(appliedForJobs);
		}
		if (postedJobs != null && postedJobs.size() > 0) {
			Collections.sort(postedJobs, comparator);
			PCJob job = new PCJob();
			job.setStatus(PCJob.STATUS_HEADER_POSTED);
			objects.add(job);
			objects.addAll(postedJobs);
		}
		return objects;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_jobs, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads the list for the tab currently shown. Any other item goes to the base
        // class, and its result is returned.
        boolean result = true;
		switch (item.getItemId()) {
        case R.id.action_refresh:
        	Logg.d(TAG, "clicked refresh");
			reload(getView().getRootView());
            break;
        default:
        	result = super.onOptionsItemSelected(item);
        }
		return result;
	}
}
