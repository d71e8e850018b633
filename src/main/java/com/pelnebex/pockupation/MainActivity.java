/*
 * Every screen change runs through initFragment or the two showUser* methods, which build the
 * screen's fragment and hand it to showFragment. showFragment replaces whatever sits in
 * content_frame and looks up the screen's tag through the index-paired FRAGMENT_IDS and
 * FRAGMENT_TAGS arrays. getCurrentFragmentId uses the same pairing in reverse to turn the shown
 * fragment's tag back into its screen id. onActivityResult passes picked locations and logins back
 * to the fragment currently in content_frame, so it needs that fragment to be a BaseFragment.
 */
package com.pelnebex.pockupation;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnebex.pockupation.activity.BasicActivity;
import com.pelnebex.pockupation.activity.LocationActivity;
import com.pelnebex.pockupation.adapter.PCSideMenuAdapter;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.fragment.AboutFragment;
import com.pelnebex.pockupation.fragment.BaseFragment;
import com.pelnebex.pockupation.fragment.CalendarFragment;
import com.pelnebex.pockupation.fragment.FindJobDetailFragment;
import com.pelnebex.pockupation.fragment.FindJobFragment;
import com.pelnebex.pockupation.fragment.FindOrOfferFragment;
import com.pelnebex.pockupation.fragment.MyFeedbackFragment;
import com.pelnebex.pockupation.fragment.MyJobDetailFragment;
import com.pelnebex.pockupation.fragment.MyJobsFragment;
import com.pelnebex.pockupation.fragment.MyProfileFragment;
import com.pelnebex.pockupation.fragment.OfferJobFragment;
import com.pelnebex.pockupation.fragment.PCJobDetailFragment;
import com.pelnebex.pockupation.util.Logg;
import com.parse.ParseUser;

/**
 * Hosts every screen in content_frame, with the side menu in a drawer. Screens are opened by
 * their Constants.FRAGMENT_ID_* id and kept under their FRAGMENT_TAG_* tag.
 */
public class MainActivity extends BasicActivity {

    /**
     * Built from the runtime class, so the log tag is the simple class name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Request code of the login screen, as BaseFragment and FindJobDetailFragment start it.
     */
    private static final int REQUEST_LOGIN = 1001;

    /**
     * Index i here pairs with index i in FRAGMENT_TAGS, so a new screen needs an entry at the same
     * position in both arrays. An id with no entry is shown with a null tag, and
     * getCurrentFragmentId then cannot recognise it.
     */
    private static final int[] FRAGMENT_IDS = {
            Constants.FRAGMENT_ID_FIND_OR_OFFER, Constants.FRAGMENT_ID_MY_JOBS,
            Constants.FRAGMENT_ID_MY_PROFILE, Constants.FRAGMENT_ID_MY_FEEDBACK,
            Constants.FRAGMENT_ID_CALENDAR, Constants.FRAGMENT_ID_ABOUT,
            Constants.FRAGMENT_ID_FIND_JOB, Constants.FRAGMENT_ID_OFFER_JOB,
            Constants.FRAGMENT_ID_FIND_JOB_DETAIL, Constants.FRAGMENT_ID_MY_JOB_DETAIL};
    /**
     * Each tag names the fragment in content_frame and also the back stack entry when one is
     * added.
     */
    private static final String[] FRAGMENT_TAGS = {
            Constants.FRAGMENT_TAG_FIND_OR_OFFER, Constants.FRAGMENT_TAG_MY_JOBS,
            Constants.FRAGMENT_TAG_MY_PROFILE, Constants.FRAGMENT_TAG_MY_FEEDBACK,
            Constants.FRAGMENT_TAG_CALENDAR, Constants.FRAGMENT_TAG_ABOUT,
            Constants.FRAGMENT_TAG_FIND_JOB, Constants.FRAGMENT_TAG_OFFER_JOB,
            Constants.FRAGMENT_TAG_FIND_JOB_DETAIL, Constants.FRAGMENT_TAG_MY_JOB_DETAIL};

    /**
     * Kept so the click listener can close the drawer after a row is picked.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * The side menu list, which is also the view closeDrawer is given.
     */
    private ListView mDrawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // The adapter fills the menu rows, and a row's position is used directly as the screen id
        // below.
        mDrawerList.setAdapter(new PCSideMenuAdapter(this));
        // Rows are in the order of the screen ids 0 to 5.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new screen replaces the current one without a back stack entry, so Back does
                // not return to the screen left through the menu.
                initFragment(position);
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        // After a recreation the fragment manager restores the screen that was showing, and
        // replacing it here would throw that away.
        if (savedInstanceState == null) {
            initFragment(Constants.FRAGMENT_ID_FIND_OR_OFFER);
        }
    }

    /**
     * Shortcut with no back stack entry and no job data.
     */
    public void initFragment(int id) {
        initFragment(id, false, null);
    }

    /**
     * Shortcut for screens that need no job data.
     */
    public void initFragment(int id, boolean addToBackStack) {
        initFragment(id, addToBackStack, null);
    }

    /**
     * data is the PCJob that a list row or map marker hands on; the job screens get its objectId
     * in their arguments.
     */
    public void initFragment(int id, boolean addToBackStack, Object data) {
        // Each known id builds a fresh fragment, so an existing instance of the same screen is
        // never reused.
        Logg.v(TAG, "initFragment id = " + id);
        Fragment fragment;
        switch (id) {
            case Constants.FRAGMENT_ID_FIND_OR_OFFER:
                fragment = new FindOrOfferFragment();
                break;
            case Constants.FRAGMENT_ID_MY_JOBS:
                fragment = new MyJobsFragment();
                break;
            case Constants.FRAGMENT_ID_MY_PROFILE:
                fragment = new MyProfileFragment();
                break;
            case Constants.FRAGMENT_ID_MY_FEEDBACK:
                fragment = new MyFeedbackFragment();
                break;
            case Constants.FRAGMENT_ID_CALENDAR:
                fragment = new CalendarFragment();
                break;
            case Constants.FRAGMENT_ID_ABOUT:
                fragment = new AboutFragment();
                break;
            case Constants.FRAGMENT_ID_FIND_JOB:
                fragment = new FindJobFragment();
                break;
            case Constants.FRAGMENT_ID_OFFER_JOB:
                fragment = new OfferJobFragment();
                break;
            case Constants.FRAGMENT_ID_FIND_JOB_DETAIL:
                fragment = new FindJobDetailFragment();
                break;
            case Constants.FRAGMENT_ID_MY_JOB_DETAIL:
                fragment = new MyJobDetailFragment();
                break;
            default:
                // An unknown id leaves the current screen as it is.
                Logg.e(TAG, "unknown fragment id " + id);
                return;
        }
        // A null or non-PCJob data adds no arguments. For example, MyJobDetailFragment's edit
        // button passes its job, and OfferJobFragment receives that job's objectId under KEY_ID.
        if (data instanceof PCJob) {
            fragment.setArguments(argument(PCJobDetailFragment.KEY_ID, ((PCJob) data).getObjectId()));
        }
        // The id also chooses the tag in showFragment, so it must be the id of the fragment built
        // above.
        showFragment(fragment, id, addToBackStack);
    }

    /**
     * Finds the shown fragment by its container and matches its tag against FRAGMENT_TAGS to get
     * the paired id.
     */
    public int getCurrentFragmentId() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (current != null) {
            for (int i = 0; i < FRAGMENT_TAGS.length; i++) {
                if (FRAGMENT_TAGS[i].equals(current.getTag())) {
                    return FRAGMENT_IDS[i];
                }
            }
        }
        // Returned when content_frame is empty or its tag is not in the table.
        return Constants.FRAGMENT_ID_FIND_OR_OFFER;
    }

    /**
     * The user must not be null, because its objectId is read at once. The profile is added to the
     * back stack, so Back returns to the screen that opened it.
     */
    public void showUserProfile(ParseUser user) {
        Fragment fragment = new MyProfileFragment();
        fragment.setArguments(argument(MyProfileFragment.KEY_ID, user.getObjectId()));
        showFragment(fragment, Constants.FRAGMENT_ID_MY_PROFILE, true);
    }

    /**
     * A null user shows the current user's own feedback.
     */
    public void showUserFeedback(ParseUser user) {
        Fragment fragment = new MyFeedbackFragment();
        if (user != null) {
            fragment.setArguments(argument(MyFeedbackFragment.KEY_ID, user.getObjectId()));
        }
        showFragment(fragment, Constants.FRAGMENT_ID_MY_FEEDBACK, true);
    }

    /**
     * One-entry argument bundle, used for the job, profile and feedback ids.
     */
    private Bundle argument(String key, String value) {
        Bundle args = new Bundle();
        args.putString(key, value);
        return args;
    }

    /**
     * The loop runs over the whole table without stopping, so with unique ids it finds the one
     * matching tag, or null when there is none. The transaction is only committed here, so the
     * fragment is attached later on the main thread, not before this returns.
     */
    private void showFragment(Fragment fragment, int id, boolean addToBackStack) {
        String tag = null;
        for (int i = 0; i < FRAGMENT_IDS.length; i++) {
            if (FRAGMENT_IDS[i] == id) {
                tag = FRAGMENT_TAGS[i];
            }
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment, tag);
        if (addToBackStack) {
            // The tag is used as the back stack entry name, and Back undoes this replacement.
            ft.addToBackStack(tag);
        }
        ft.commit();
    }

    /**
     * Locations picked for a fragment come back here, because the fragments start LocationActivity
     * through the activity. A login shows the current screen afresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super lets the fragment framework deliver results of requests that fragments started
        // through their own startActivityForResult.
        super.onActivityResult(requestCode, resultCode, data);
        // The cast throws if content_frame holds a fragment that is not a BaseFragment.
        BaseFragment current = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Cancelled or failed results and an empty container are ignored for both request codes.
        if (current == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == OfferJobFragment.REQUEST_LOCATION && data != null) {
            // The provider name only labels the Location; its coordinates come from the extras
            // below.
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(data.getDoubleExtra(LocationActivity.KEY_LOCATION_LAT, -999));
            location.setLongitude(data.getDoubleExtra(LocationActivity.KEY_LOCATION_LON, -999));
            // The description is null when LocationActivity sent no description extra.
            current.deliverLocation(location, data.getStringExtra(LocationActivity.KEY_LOCATION_DESCRIPTION));
        } else if (requestCode == REQUEST_LOGIN) {
            // The screen is built anew, so that it reads the user who has just logged in.
            getSupportFragmentManager().beginTransaction().detach(current).attach(current).commitNow();
        }
    }
}
