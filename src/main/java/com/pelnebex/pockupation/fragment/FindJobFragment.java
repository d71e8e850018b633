/*
 * Lists open jobs from Parse in a paged list, with a map tab that shows the same jobs as markers.
 * After the view is created, initViews attaches the map fragment and the tab buttons. A posted
 * task then configures the map and calls reload, which fetches the signed-in user's PCUser row and
 * then calls loadData. loadData builds a header of sort, trust and category spinners once, loads
 * the categories, and gives the list a new adapter. That adapter's query factory reads the
 * spinners and selectedCategories each time it runs. Each adapter load rebuilds the markers, and
 * markerMap lets an info window click find its job.
 */
package com.pelnebex.pockupation.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewAnimator;

import com.pelnebex.pockupation.MainActivity;
import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.adapter.PCFindJobListAdapter;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCCategory;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.data.PCParseKeys;
import com.pelnebex.pockupation.data.PCUser;
import com.pelnebex.pockupation.util.Logg;
import com.pelnebex.pockupation.view.MultiSpinner;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration"})
public class FindJobFragment extends BaseFragment implements
		GoogleMap.OnInfoWindowClickListener {
	// Some default vars
	private final String TAG = getClass().getSimpleName();
	// Page size given to the job adapter; further pages come in through the adapter's paging row.
	private static final int ITEMS_PER_PAGE = 20;
	// Zoom used when the camera centres on the last known location; a larger value zooms in
	// further.
	private static final float DEFAULT_ZOOM = 11.0f;

	// Main objects
	private GoogleMap mGoogleMap;
	// Header row holding the spinners; null means loadData must inflate and wire it again.
	private View header;
	// Set by loadUserData from the first matching PCUser row; while null, the header gets the sort
	// list without distance.
	private PCUser mUserData;

	// Tab definitions
	private static final int TAB_LIST = 0;
	// Both tab values are used directly as ViewAnimator child indices, so the list must stay child
	// 0 and the map child 1.
	private static final int TAB_MAP = 1;

	// Buttons and spinner
	private Spinner jobTrustLevelSpinner;
	private Spinner jobSortBySpinner;
	// Category multi-select; its boolean flags are kept in selectedCategories, parallel to
	// categories.
	private MultiSpinner categoryFilterSpinner;

	// Current Tab
	private int mCurrentTab = TAB_LIST;

	// Location
	private LocationClient mLocationClient = null;

	// categories filter
	private List<PCCategory> categories;
	// Flags by index into categories, e.g. {false,true} keeps only categories.get(1); null or
	// empty applies no category filter.
	private boolean selectedCategories[];

	// job map
	private HashMap<LatLng, PCJob> markerMap = new HashMap<LatLng, PCJob>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logg.v(TAG, "---- onCreateView ----");
		// The base view is a template, and the job layout is attached inside its
		// layout_content_template container.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.fragment_find_job, (ViewGroup) v
				.findViewById(R.id.layout_content_template), true);
		return v;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		// initViews must run first, because it commits the map fragment that configureMap looks up
		// by tag.
		initViews(view);
		// configure map async
		view.post(new Runnable() {
			@Override
			public void run() {
				// Runs later from the view's message queue; configureMap comes before reload so
				// mGoogleMap is set before addMapMarkers uses it.
				configureMap();
				reload(view);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		tracker.sendView(getClass().getSimpleName());
	}

	@Override
	public void onDestroyView() {
		// Null while the posted map setup has not run yet.
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		mLocationClient = null;
		super.onDestroy();
	}

	@Override
	public void reload(View v) {
		// After the base reload, header is cleared so the next loadData inflates fresh spinners
		// and picks the sort options again for the user loaded below.
		super.reload(v);
		// We need to reinstantiate header holder
		header = null;
		loadUserData(v);
	}

	private void initViews(View root) {

		// Google map initialization
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.find_job_map_container, SupportMapFragment.newInstance(),
				Constants.FRAGMENT_TAG_GOOGLE_MAP);
		ft.commit();
		// Runs the commit now rather than later, so findFragmentByTag in configureMap finds the
		// map fragment.
		fm.executePendingTransactions();

		// Tab buttons initialization
		View button = root.findViewById(R.id.tab_bar_button_left);
		// The list tab starts selected, matching the initial mCurrentTab of TAB_LIST.
		button.setSelected(true);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showList();
			}

		});
		button = root.findViewById(R.id.tab_bar_button_right);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMap();
			}

		});

		setTitle(R.string.fragment_title_find_job);
	}

	private void showList() {
		ViewAnimator va = (ViewAnimator) getView().findViewById(
				R.id.find_job_content_view_animator);
		// Shows child TAB_LIST and swaps the selected state of the two tab buttons; showMap
		// mirrors this for TAB_MAP.
		va.setDisplayedChild(TAB_LIST);
		getView().findViewById(R.id.tab_bar_button_left).setSelected(true);
		getView().findViewById(R.id.tab_bar_button_right).setSelected(false);
		mCurrentTab = TAB_LIST;
	}

	private void showMap() {
		ViewAnimator va = (ViewAnimator) getView().findViewById(
				R.id.find_job_content_view_animator);
		va.setDisplayedChild(TAB_MAP);
		getView().findViewById(R.id.tab_bar_button_left).setSelected(false);
		getView().findViewById(R.id.tab_bar_button_right).setSelected(true);
		mCurrentTab = TAB_MAP;
	}

	private void configureMap() {
		SupportMapFragment f = (SupportMapFragment) getChildFragmentManager()
				.findFragmentByTag(Constants.FRAGMENT_TAG_GOOGLE_MAP);
		// Needs the map fragment committed in initViews; controls, my-location and the info window
		// listener are set up here.
		mGoogleMap = f.getMap();

		UiSettings ui = mGoogleMap.getUiSettings();
		ui.setCompassEnabled(true);
		ui.setZoomControlsEnabled(true);
		ui.setMyLocationButtonEnabled(true);
		mGoogleMap.setMyLocationEnabled(true);
		mGoogleMap.setIndoorEnabled(true);
		mGoogleMap.setOnInfoWindowClickListener(this);

		// Center Google Map camera on the last known location
		mLocationClient = new LocationClient(getActivity(),
				new GooglePlayServicesClient.ConnectionCallbacks() {

					@Override
					public void onDisconnected() {
					}

					@Override
					public void onConnected(Bundle b) {
						// Called once the location client connects; the camera moves to the last
						// fix at DEFAULT_ZOOM, e.g. a fix at 48.2, 16.4 centres there at zoom 11.
						// With no fix the camera is not moved.
						Location l = mLocationClient.getLastLocation();
						if (mGoogleMap != null && l != null)
							mGoogleMap.moveCamera(CameraUpdateFactory
									.newLatLngZoom(new LatLng(
											l.getLatitude(), l
													.getLongitude()),
											DEFAULT_ZOOM));
					}
				}, new GooglePlayServicesClient.OnConnectionFailedListener() {

					@Override
					public void onConnectionFailed(ConnectionResult r) {
					}
				});
		// Connecting is asynchronous; onDestroyView disconnects this client.
		mLocationClient.connect();
	}

	private void addMapMarkers(List<PCJob> objects) {
		// Both the lookup map and the drawn markers are cleared first, so a later call with a
		// longer list replaces the markers rather than duplicating them.
		markerMap.clear();
		mGoogleMap.clear();

		for (int i = 0; i < objects.size(); i++) {
			PCJob job = objects.get(i);
			LatLng position = new LatLng(job.getLatitude(), job.getLongitude());

			Logg.v(TAG,
					"adding marker: lat:" + job.getLatitude() + " lon:"
							+ job.getLongitude());

			int iconResId = R.drawable.pok_ico_pinmap_green;
			MarkerOptions markerOptions = new MarkerOptions().position(position)
					.title(job.getName())
					.icon(BitmapDescriptorFactory.fromResource(iconResId));

			// Keyed by the same LatLng as the marker, so onInfoWindowClick can find the job by
			// marker position; two jobs at equal coordinates share one key and the later one wins.
			markerMap.put(position, job);
			mGoogleMap.addMarker(markerOptions);
		}
	}

	private void loadUserData(final View v) {
		// Progress shows before either path; with no signed-in Parse user the jobs load at once
		// and mUserData is left as it is.
		ParseUser user = ParseUser.getCurrentUser();
		showProgress(v);
		if (user != null) {
			ParseQuery<PCUser> userQuery = ParseQuery.getQuery(PCUser.class);
			// Matches PCUser rows whose USER_USER pointer is this ParseUser; only the first result
			// is used.
			userQuery.whereEqualTo(PCParseKeys.USER_USER, user);
			userQuery.findInBackground(new FindCallback<PCUser>() {

				@Override
				public void done(List<PCUser> objects, ParseException e) {
					if (v == null) {
						// Fragment destroyed asynchronously
						Logg.d(TAG, "fragment destroyed");
						return;
					}

					if (e == null) {
						Logg.d(TAG, "user loading success");
						if (objects.size() > 0) {
							mUserData = objects.get(0);
							loadData(v);
						} else {
							// With no PCUser row for this account, the Parse session is ended and
							// the jobs load as for a signed-out user.
							ParseUser.logOut();
							loadData(v);
						}
					} else {
						Logg.w(TAG, "user loading error, code = " + e.getCode());
						// On a lookup error loadData is not called, so no jobs are loaded.
						showEmpty(v.getRootView(), "user loading error, code = "
								+ e.getCode());
					}
				}
			});
		} else {
			loadData(v);
		}
	}

	private void loadData(final View v) {
		// loadData also runs from spinner, category and refresh callbacks, so it first checks that
		// the fragment view still exists.
		if (getView() == null) {
			// Fragment destroyed asynchronously
			Logg.d(TAG, "Fragment destroyed");
			return;
		}
		Logg.v(TAG, "loadData");
		ListView lv = (ListView) getView().findViewById(R.id.find_job_list_view);
		boolean noUser = mUserData == null;
		// noLocation stays true without a user, so the distance sort list is chosen only for a
		// PCUser with a stored USER_LOCATION.
		boolean noLocation = true;
		if (!noUser) {
			noLocation = mUserData.get(PCParseKeys.USER_LOCATION) == null;
		}
		// Create header spinner only once
		if (header == null) {
			header = LayoutInflater.from(lv.getContext()).inflate(
					R.layout.item_list_job_header2, lv, false);

			jobSortBySpinner = (Spinner) header
					.findViewById(R.id.find_sort_by_spinner);
			// A FALSE tag marks a spinner whose first selection event has not come yet; the shared
			// listener below reads and flips it.
			jobSortBySpinner.setTag(Boolean.FALSE);
			ArrayAdapter<CharSequence> spinnerAdapter;
			if (noUser || noLocation)
				spinnerAdapter = ArrayAdapter
						.createFromResource(
								getActivity(),
								R.array.sort_by_no_distance,
								R.layout.simple_spinner_item);
			else
				spinnerAdapter = ArrayAdapter
						.createFromResource(
								getActivity(),
								R.array.sort_by,
								R.layout.simple_spinner_item);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			jobSortBySpinner.setAdapter(spinnerAdapter);
			jobTrustLevelSpinner = (Spinner) header
					.findViewById(R.id.find_trust_level_filter);
            jobTrustLevelSpinner.setTag(Boolean.FALSE);
			spinnerAdapter = ArrayAdapter
					.createFromResource(
							getActivity(),
							R.array.trust_levels,
							R.layout.simple_spinner_item);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			jobTrustLevelSpinner.setAdapter(spinnerAdapter);

			categoryFilterSpinner = (MultiSpinner) header.findViewById(R.id.find_category_filter_spinner);
			// Filled by the category query below and indexed by selectedCategories.
			categories = new ArrayList<PCCategory>();

			// The first selection event comes from the spinner setup and only marks it as initialized
			AdapterView.OnItemSelectedListener sortItemSelectedListener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					// Each spinner carries its own tag, so the first event of each is skipped
					// separately; e.g. the sort spinner's setup event flips its tag to true, and a
					// later pick calls loadData.
					Boolean isInitialized = (Boolean) parent.getTag();
					Logg.v(TAG, "onItemSelected:" + isInitialized);
					if (isInitialized) {
						Logg.v(TAG, "yes, isInitialized");
						loadData(getView());
					} else {
						Logg.v(TAG, "NO, isInitialized");
						isInitialized = true;
						parent.setTag(isInitialized);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			};

			jobSortBySpinner.setOnItemSelectedListener(sortItemSelectedListener);
			jobTrustLevelSpinner.setOnItemSelectedListener(sortItemSelectedListener);

			// Added as a non-selectable header, only when the header was just inflated.
			lv.addHeaderView(header, null, false);
		}

		ParseQuery<PCCategory> query = ParseQuery.getQuery(PCCategory.class);
		// Categories come from the Parse cache when present, otherwise from the network.
		query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		query.findInBackground(new FindCallback<PCCategory>() {

			@Override
			public void done(List<PCCategory> list, ParseException e) {
				if (e == null) {
					// categories is refilled in result order on each load, and selectedCategories
					// indexes into it, so both must keep the same order between loads.
					categories.clear();
					for (PCCategory pcCategory : list) {
						categories.add(pcCategory);
					}
					final ArrayList<String> items = new ArrayList<String>();
					for (int i = 0; i < categories.size(); i++)
						items.add(categories.get(i).getName());
					Logg.v(TAG, "filter items size:" + items.size());
					// A new selection stores its flags and reruns loadData; the previous flags are
					// restored on the next line.
					categoryFilterSpinner.setItems(items,
							getString(R.string.find_job_filter_category_button),
							new MultiSpinner.MultiSpinnerListener() {
								@Override
								public void onItemsSelected(boolean[] selected) {
									selectedCategories = selected;
									loadData(getView());
								}
							});
					categoryFilterSpinner.setSelected(selectedCategories);
					ParseQueryAdapter.QueryFactory<PCJob> queryFactory = new ParseQueryAdapter.QueryFactory<PCJob>() {
						// Called by the adapter for each query it runs, so the spinner and
						// category choices are read when a query is built, not when the factory is
						// made.
						public ParseQuery<PCJob> create() {
							ParseQuery<PCJob> query = new ParseQuery<PCJob>(
									PCJob.class);
							Collection<String> keys = new ArrayList<String>();
							keys.add(PCParseKeys.JOB_NAME);
							keys.add(PCParseKeys.JOB_PRICE);
							keys.add(PCParseKeys.JOB_START_DATE);
							keys.add(PCParseKeys.JOB_LOCATION);
							keys.add(PCParseKeys.JOB_LOCATION_DESCRIPTION);
							keys.add(PCParseKeys.JOB_DURATION);
							keys.add(PCParseKeys.JOB_TRUST_RATING);
							keys.add(PCParseKeys.JOB_IS_HOURLY_RATE);

							// Fetches only these fields for the list rows and markers.
							query.selectKeys(keys);
							// filter categories
							if (selectedCategories != null && selectedCategories.length > 0) {
								// e.g. flags {true,false,true} restrict JOB_CATEGORY to categories
								// 0 and 2.
								ArrayList<PCCategory> filteredCategories = new ArrayList<PCCategory>();
								for (int i = 0; i < selectedCategories.length; i++) {
									if (selectedCategories[i]) {
										filteredCategories.add(categories.get(i));
									}
								}
								query.whereContainedIn(
										PCParseKeys.JOB_CATEGORY,
										filteredCategories);
							}

							// Sort by selected category
							switch (jobSortBySpinner
									.getSelectedItemPosition()) {
								// Position 0 sorts by earliest start, 1 by highest price, and 2 by
								// nearness to the user's stored USER_LOCATION, read from
								// mUserData.
								case (0):
									Logg.v(TAG, "sorted by time");
									query.orderByAscending(PCParseKeys.JOB_START_DATE);
									break;
								case (1):
									Logg.v(TAG, "sorted by price");
									query.orderByDescending(PCParseKeys.JOB_PRICE);
									break;
								case (2):
									Logg.v(TAG, "sorted by distance");
									query.whereNear(
											PCParseKeys.JOB_LOCATION,
											(ParseGeoPoint) mUserData
													.get(PCParseKeys.USER_LOCATION));
									break;
							}
							// Trust rating selected
							switch (jobTrustLevelSpinner
									.getSelectedItemPosition()) {
								// Each trust position sets a minimum JOB_TRUST_RATING, from
								// TRUST_RATING_ANY at 0 up to TRUST_RATING_HIGH at 3.
								case (0):
									query.whereGreaterThanOrEqualTo(
											PCParseKeys.JOB_TRUST_RATING, PCJob.TRUST_RATING_ANY);
									break;
								case (1):
									query.whereGreaterThanOrEqualTo(
											PCParseKeys.JOB_TRUST_RATING, PCJob.TRUST_RATING_LOW);
									break;
								case (2):
									query.whereGreaterThanOrEqualTo(
											PCParseKeys.JOB_TRUST_RATING, PCJob.TRUST_RATING_MEDIUM);
									break;
								case (3):
									query.whereGreaterThanOrEqualTo(
											PCParseKeys.JOB_TRUST_RATING, PCJob.TRUST_RATING_HIGH);
									break;

							}
							// Only jobs with the open status are listed.
							query.whereEqualTo(PCParseKeys.JOB_STATUS, PCJob.STATUS_OPEN);
							// Show only jobs that start from now
							Calendar c = Calendar.getInstance();
							c.setTime(new Date());
							Logg.v(TAG, "job minimum time:"+c.getTimeInMillis());
							// The lower bound on the start date is the current time in epoch
							// milliseconds.
							query.whereGreaterThanOrEqualTo(PCParseKeys.JOB_START_DATE, 
									c.getTimeInMillis());
							return query;
						}
					};

					// A new adapter is built on each loadData, so paging starts again from the
					// first ITEMS_PER_PAGE jobs.
					PCFindJobListAdapter adapter = new PCFindJobListAdapter(
							getActivity(), queryFactory);
					adapter.setObjectsPerPage(ITEMS_PER_PAGE);
					adapter.addOnQueryLoadListener(new ParseQueryAdapter.OnQueryLoadListener<PCJob>() {
						@Override
						public void onLoading() {
							showProgress();
						}

						@Override
						public void onLoaded(List<PCJob> objects, Exception e) {
							if (e == null) {
								showContent();
								// Markers are rebuilt from every job loaded so far, as a next page
								// brings only its own objects; addMapMarkers clears the old ones
								// first. The paging row's item is null.
								List<PCJob> loaded = new ArrayList<PCJob>();
								// e.g. with 40 jobs loaded and a paging row, the loop sees 41
								// items and passes 40 jobs to addMapMarkers.
								for (int i = 0; i < adapter.getCount(); i++) {
									if (adapter.getItem(i) != null) {
										loaded.add(adapter.getItem(i));
									}
								}
								addMapMarkers(loaded);
							} else
								showEmpty();
						}

					});
					// Setting the new adapter drops the pages that the previous one had loaded.
					lv.setAdapter(adapter);

					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// position counts the header row, and parent.getAdapter() is the
							// header-aware wrapper the ListView uses, so getItem returns the
							// tapped job for the detail screen.
							Logg.v(TAG,
									"---- onItemClick ---- position = "
											+ position);
							((MainActivity) getActivity()).initFragment(
									Constants.FRAGMENT_ID_FIND_JOB_DETAIL,
									true, parent.getAdapter().getItem(position));
						}

					});
				} else {
					// On a category error the empty view shows, and the list keeps whatever
					// adapter it had.
					Logg.e(TAG, e.getLocalizedMessage());
					showEmpty(v);
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_jobs, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			// Refresh reruns loadData with the current spinner choices; any other item is left to
			// the base class.
			case R.id.action_refresh:
				Logg.d(TAG, "clicked refresh");
				loadData(getView());
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Finds the job by marker position as stored by addMapMarkers; a position not in markerMap
		// gives null, which is passed on as is.
		PCJob job = markerMap.get(marker.getPosition());
		((MainActivity) getActivity()).initFragment(
				Constants.FRAGMENT_ID_FIND_JOB_DETAIL, true, job);
	}

}
