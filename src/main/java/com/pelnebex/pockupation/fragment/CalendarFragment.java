/*
 * Lists the current user's upcoming jobs, both posted and applied to, grouped under day headers.
 * loadData queries Parse in the background for jobs starting from today's local midnight, ordered
 * by start date. The callback passes them through insertHeaders into a list adapter. reload and
 * the refresh menu item run the same query again. Tapping a job opens the own-job detail page when
 * the user posted it and the find-job detail page otherwise. The page moves through the base
 * template's progress, content, error and not-logged-in states as the query runs.
 */
package com.pelnebex.pockupation.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarFragment extends BaseFragment {

    private final String TAG = getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logg.v(TAG, "---- onCreateView ----");
        // Tell base fragment to create View for the page
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Inflate layout file inside the content view of the base.
        inflater.inflate(R.layout.fragment_calendar, (ViewGroup)v.findViewById(R.id.layout_content_template), true);

        // set title in ActionBar
        setTitle(R.string.fragment_title_calendar);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading starts once the view exists because each step looks up views inside it.
        loadData(view);
    }

    @Override
    public void reload(View v) {
        loadData(v);
    }

    private void loadData(final View rootView) {

        showProgress(rootView);

        // Without a logged-in user no query runs, and the not-logged-in state with its login
        // button is shown.
        if(ParseUser.getCurrentUser() != null) {
            ParseQuery<PCJob> postedJobs = ParseQuery.getQuery(PCJob.class);
            postedJobs.whereEqualTo(PCParseKeys.JOB_POSTING_USER, ParseUser.getCurrentUser());

            ParseQuery<PCJob> appliedJobs = ParseQuery.getQuery(PCJob.class);
            appliedJobs.whereEqualTo(PCParseKeys.JOB_APPLYING_USERS, ParseUser.getCurrentUser());

            List<ParseQuery<PCJob>> queries = new ArrayList<ParseQuery<PCJob>>();
            queries.add(postedJobs);
            queries.add(appliedJobs);

            // ParseQuery.or matches jobs that meet either condition: posted by the user, or
            // listing the user among the applicants.
            ParseQuery<PCJob> jobsQuery = ParseQuery.or(queries);

            // The posting user is included so the click handler can read its object id without
            // another fetch.
            jobsQuery.include(PCParseKeys.JOB_POSTING_USER);
            jobsQuery.include(PCParseKeys.JOB_APPLYING_USERS);

            // Include only jobs in the future (start date > now)
            // make it midnight so the jobs from today show
            long now = System.currentTimeMillis();
            // Truncates to the device's local midnight, so jobs starting earlier today still match.
            // For example, in UTC now = 129,600,000 (1.5 days) becomes 86,400,000.
            now = now - ((now + TimeZone.getDefault().getOffset(now)) % DateUtils.DAY_IN_MILLIS); //to local midnight
            // With a UTC+1 offset of 3,600,000, now = 129,600,000 gives (133,200,000 % 86,400,000)
            // = 46,800,000, so the bound is 82,800,000, which is local midnight.
            jobsQuery.whereGreaterThanOrEqualTo(PCParseKeys.JOB_START_DATE, now); // all future jobs

            // insertHeaders depends on this ascending order to find each new day by comparing a
            // job with the one before it.
            jobsQuery.orderByAscending(PCParseKeys.JOB_START_DATE);

            jobsQuery.findInBackground(new FindCallback<PCJob>() {
                public void done(List<PCJob> objects, ParseException e) {

                    // The callback can arrive after the user has left the page; a null view means
                    // the fragment's views are gone, so nothing is touched.
                    if (getView() == null) {
                        Logg.d(TAG, "fragment destroyed");
                        return;
                    }

                    if (e == null) {
                        Logg.d(TAG, "Retrieved " + objects.size() + " objects");
                        // An empty result still shows the content state, with an empty list.
                        showContent();
                        fillData(rootView, insertHeaders(objects));

                    } else {
                        Logg.w(TAG, "Error: " + e.getMessage());
                        // The error text replaces the empty-state message.
                        showEmpty(rootView, "Error: " + e.getMessage());
                    }
                }
            });
        } else {
            showNotLoggedIn();
        }
    }


    private void fillData(View rootView, List<PCJob> objects) {
        // Add data to the view, i.e. initialize adapter
        PCMyJobsListAdapter adapter = new PCMyJobsListAdapter(objects);
        ListView lv = (ListView) rootView.findViewById(R.id.calendar_list_view);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logg.v(TAG, "---- onItemClick ---- position = " + position);
                // Object ids are compared rather than references, so a user instance fetched
                // separately still matches the current user.
                if(ParseUser.getCurrentUser()!=null && ((PCJob)parent.getAdapter().getItem(position)).getPostingUser().getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                    ((MainActivity)getActivity()).initFragment(Constants.FRAGMENT_ID_MY_JOB_DETAIL, true, parent.getAdapter().getItem(position));
                } else {
                    ((MainActivity)getActivity()).initFragment(Constants.FRAGMENT_ID_FIND_JOB_DETAIL, true, parent.getAdapter().getItem(position));
                }
            }
        });
    }

    private List<PCJob> insertHeaders(List<PCJob> jobs) {
        // Returns a new list, and a null or empty input yields an empty list.
        List<PCJob> objects = new ArrayList<PCJob>();
        if(jobs!=null && jobs.size() > 0) {
            // take first entry and assume header
            Calendar previousCalendar = Calendar.getInstance();
            // Two separate Calendar objects in the default time zone are used, so year, month and
            // day are the local ones.
            Calendar currentCalendar = Calendar.getInstance();

            for(int i=0; i < jobs.size(); i++) {
                currentCalendar.setTimeInMillis(jobs.get(i).getStartDate());

                // Insert header automatically for the first row
                boolean shouldInsertHeader = false;

                if(i==0) {
                    shouldInsertHeader = true;
                } else {
                    // The cascade works because the input is ascending: a later day has a greater
                    // year, or the same year and a greater month, or the same month and a greater
                    // day. For example, 31 Dec followed by 2 Jan triggers on the year, and 28 Feb
                    // followed by 1 Mar triggers on the month. Two jobs on the same day get no
                    // header between them.
                    if(currentCalendar.get(Calendar.YEAR) > previousCalendar.get(Calendar.YEAR))  {
                        // Case: year is different. e.g. NEXT YEAR
                        shouldInsertHeader = true;
                    } else if(currentCalendar.get(Calendar.MONTH) > previousCalendar.get(Calendar.MONTH))  {
                        // Case: month is different. e.g. FEBRUARY
                        shouldInsertHeader = true;
                    } else if(currentCalendar.get(Calendar.DAY_OF_MONTH) > previousCalendar.get(Calendar.DAY_OF_MONTH))  {
                        // Case: day is different. e.g. TOMORROW
                        shouldInsertHeader = true;
                    }
                }

                if(shouldInsertHeader) {
                    // A header is an unsaved PCJob that has STATUS_HEADER_DAY and carries its
                    // label as the name; it exists only as a row for the adapter.
                    PCJob headerJob = new PCJob();
                    headerJob.setStatus(PCJob.STATUS_HEADER_DAY);
                    // The label is a relative day phrase computed against the current time at day
                    // resolution, so it depends on when the list is built.
                    String relativeTime = DateUtils.getRelativeTimeSpanString(jobs.get(i).getStartDate(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
                    headerJob.setName(relativeTime);
                    objects.add(headerJob);
                }
                // Each job directly follows its own header, and its time is then copied into
                // previousCalendar, which keeps the two Calendar objects distinct.
                objects.add(jobs.get(i));

                // remember previous date
                previousCalendar.setTimeInMillis(currentCalendar.getTimeInMillis());
            }

        }
        return objects;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // This is added after super clears any saved menu; the refresh case below fires only if
        // menu_jobs contains action_refresh.
        inflater.inflate(R.menu.menu_jobs, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.action_refresh: {
                Logg.d(TAG, "clicked refresh");
                // getRootView returns the window's topmost view, and loadData then finds the
                // animator and the list by id inside it.
                reload(getView().getRootView());
                handled = true;
                break;
            }
            default: {
                // Other items go to the default handling, which reports whether it consumed them.
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }
}
