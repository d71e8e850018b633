/*
 * Provides a form screen for creating a new job offer or editing an existing one, backed by Parse
 * objects. When the view is created, reload runs a login check and then init binds the widgets,
 * starts a background category query and, when a job id is set, a background job fetch. Each
 * callback sets one of two flags and calls showContentIfWeCan, which reveals the form only after
 * both loads are done. The date and time boxes and the location button keep their chosen values in
 * view tags. The submit menu item reads these tags in postFormData, validates the form, fills a
 * PCJob and saves it in the background.
 */
package com.pelnebex.pockupation.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelnebex.pockupation.MainActivity;
import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.activity.LocationActivity;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCCategory;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.data.PCParseKeys;
import com.pelnebex.pockupation.picker.DatePickerFragment;
import com.pelnebex.pockupation.picker.TimePickerFragment;
import com.pelnebex.pockupation.util.Logg;
import com.pelnebex.pockupation.view.PCDateTimeBox;
import com.pelnebex.pockupation.view.PCEditText;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OfferJobFragment extends PCJobDetailFragment {
    private final String TAG = getClass().getSimpleName();

    /**
     * Request code for starting LocationActivity. The activity is started through the host
     * activity, so the result is delivered there rather than to this fragment.
     */
    public static final int REQUEST_LOCATION = 5676;
    private PCEditText jobName;
    private Spinner jobCategorySpinner;
    private CheckBox jobIsHourlyRate;
    private PCDateTimeBox jobStartDate;
    private PCDateTimeBox jobStartTime;
    private PCEditText jobDuration;
    private PCEditText jobBudget;

    private PCEditText jobDescription;
    private Spinner jobTrustLevelSpinner;

    private PCEditText jobLocation;
    private View jobLocationButton;

    /**
     * Two completion flags for the parallel loads: the category query sets spinnerLoadFinished,
     * and init or the job fetch sets dataLoadFinished. The form is shown only once both are true.
     */
    boolean spinnerLoadFinished = false;
    boolean dataLoadFinished = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logg.v(TAG, "---- onCreateView ----");
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Places the offer form inside the content container of the template view built by the
        // superclass, attaching it directly.
        inflater.inflate(R.layout.fragment_offer_a_job, (ViewGroup) v.findViewById(R.id.layout_content_template), true);
        setBackStackEnabled(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.sendView(getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        reload(view);
    }

    private void loadUpCategories(final Spinner whatSpinner) {

        // CACHE_ELSE_NETWORK returns a cached category list when one exists and only goes to the
        // network otherwise.
        ParseQuery<PCCategory> query = ParseQuery.getQuery(PCCategory.class);
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);

        query.findInBackground(new FindCallback<PCCategory>() {

            @Override
            public void done(List<PCCategory> list, ParseException e) {
                // The query can finish after the fragment's view is gone, so no widget is touched
                // in that case.
                if (getView() == null) {
                    Logg.d(TAG, "Fragment destroyed");
                    return;
                }

                // Success requires both a list and no exception. Any other result falls through to
                // the error log and the empty state.
                if (list != null && e == null) {
                    Logg.v(TAG, "category list:" + list.size());

                    if (getActivity() != null) {
                        ArrayAdapter<PCCategory> adapter = new ArrayAdapter<PCCategory>(getActivity(),
                                R.layout.simple_spinner_item, list);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        if (whatSpinner != null) {
                            whatSpinner.setAdapter(adapter);
                            whatSpinner.setEnabled(true);
                        }
                        // The flag is set only while an activity is attached, because the adapter
                        // needs one as its context.
                        spinnerLoadFinished = true;
                        showContentIfWeCan(whatSpinner.getRootView());
                    }
                    return;
                }
                Logg.e(TAG, "error load categories: " + e.getLocalizedMessage());
                showEmpty(whatSpinner.getRootView());
            }

        });

    }

    /**
     * Searches linearly by objectId rather than by object identity, because the job's category
     * comes from a separate fetch and is a different instance from the adapter items. Example:
     * adapter [A, B, C] with the job's category sharing B's objectId returns 1. If nothing
     * matches, it returns -1.
     */
    private int findInAdapterByObjectId(ArrayAdapter<PCCategory> where, PCCategory what){
        Logg.v(TAG, "finding in adapter size:" + where.getCount() + " category:" + what.getName());
        for (int i = 0; i < where.getCount(); i++) {
            PCCategory item = where.getItem(i);
            if (item.getObjectId().equals(what.getObjectId())) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Synchronized and called from both load callbacks. Whichever load finishes second is the one
     * that reveals the content. The category is preselected only in edit mode, when mJob has been
     * set by the job fetch.
     */
    protected synchronized void showContentIfWeCan(View v) {
        if (spinnerLoadFinished && dataLoadFinished) {
            showContent(v.getRootView());
            ArrayAdapter<PCCategory> adapter = (ArrayAdapter<PCCategory>) jobCategorySpinner.getAdapter();
            if (mJob!=null) {
                Logg.v(TAG, "selected category:" + mJob.getCategory().getName());
                int find = findInAdapterByObjectId(adapter, mJob.getCategory());
                jobCategorySpinner.setSelection(find);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.submit_form, menu);
        mMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so that only the submit item is handled here. Every other item is passed
        // to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_submit:
                postFormData();
                break;
            default:
                handled = super.onOptionsItemSelected(item);

        }

        return handled;
    }

    @Override
    public void reload(View v) {
        super.reload(v);
        loadData(v);
    }

    @Override
    public void deliverLocation(Location l, String description) {
        super.deliverLocation(l, description);
        Logg.v(TAG, "delivered location to fragment");
        if (l!=null) {
            // Any coordinate at or below -999 marks the location as unset, and the previously
            // stored tag is kept.
            if ((l.getLatitude()>-999.0) && (l.getLongitude()>-999.0)) {
                // skip unset coordinates
                Logg.v(TAG, "setting to tag: " +
                        "lat:" + l.getLatitude() +
                        " lon:" + l.getLongitude());
                jobLocationButton.setTag(l);
            }
        }

        if ((description!=null) && (description.length()>0)) {
            jobLocation.setText(description);
        }
    }



    /**
     * Without a logged-in user, init never runs, so the widget fields stay unbound and no loads
     * are started.
     */
    private void loadData(View v) {
        ParseUser checkLoggedIn = ParseUser.getCurrentUser();
        if (checkLoggedIn == null) {
            showNotLoggedIn();
            return;
        }

        init(v);
    }

    private void init(View v) {
        // The progress view stays visible until showContentIfWeCan sees both loads finished, or
        // until a load fails and shows the empty state.
        showProgress(v.getRootView());


        jobIsHourlyRate = (CheckBox) v.findViewById(R.id.offer_a_job_budget_hourly_check_box);

        // category spinner stays disabled until categories are loaded
        jobCategorySpinner = (Spinner) v.findViewById(R.id.offer_a_job_category);
        jobCategorySpinner.setEnabled(false);
        loadUpCategories(jobCategorySpinner);

        jobTrustLevelSpinner = (Spinner) v.findViewById(R.id.offer_a_job_trust_level);

        ArrayAdapter<CharSequence> trustAdapter =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.trust_levels, R.layout.simple_spinner_item);
        trustAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jobTrustLevelSpinner.setAdapter(trustAdapter);

        jobStartDate = (PCDateTimeBox) v.findViewById(R.id.offer_a_job_start_date);
        jobStartTime = (PCDateTimeBox) v.findViewById(R.id.offer_a_job_start_time);

        jobStartDate.setText(R.string.offer_a_job_start_date);
        // Clearing the date also clears and disables the time box, since a start time is only
        // meaningful once a date is chosen.
        jobStartDate.setDateTimeBoxListener(new PCDateTimeBox.PCDateTimeBoxListener() {
            @Override
            public void onIconClick(PCDateTimeBox box) {
                box.setTag(null);
                box.setText(R.string.offer_a_job_start_date);
                box.setIconVisibility(View.GONE);
                jobStartTime.setTag(null);
                jobStartTime.setText(R.string.offer_a_job_start_time);
                jobStartTime.setIconVisibility(View.GONE);
                jobStartTime.setEnabled(false);
            }

            @Override
            public void onTextViewClick(PCDateTimeBox box) {
                // Passes the time box and its placeholder text so that picking a new date resets
                // any previously chosen time.
                showDateDialog(box, jobStartTime, R.string.offer_a_job_start_time);
            }
        });

        jobStartTime.setText(R.string.offer_a_job_start_time);
        // The time box stays disabled until initDateBoxWithData enables it after a date is set.
        jobStartTime.setEnabled(false);
        jobStartTime.setDateTimeBoxListener(new PCDateTimeBox.PCDateTimeBoxListener() {
            @Override
            public void onIconClick(PCDateTimeBox box) {
                box.setTag(null);
                box.setText(R.string.offer_a_job_start_time);
                box.setIconVisibility(View.GONE);
            }

            @Override
            public void onTextViewClick(PCDateTimeBox box) {
                showTimeDialog(box);
            }
        });


        jobName = (PCEditText) v.findViewById(R.id.offer_a_job_name);
        jobDuration = (PCEditText) v.findViewById(R.id.offer_a_job_duration);
        jobBudget = (PCEditText) v.findViewById(R.id.offer_a_job_budget);
        jobDescription = (PCEditText) v.findViewById(R.id.offer_a_job_description);
        jobLocation = (PCEditText) v.findViewById(R.id.offer_a_job_location_description);
        jobLocationButton = v.findViewById(R.id.offer_a_job_location_button);
        jobLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent locationActivityStart = new Intent(getActivity(), LocationActivity.class);
                // The tag holds the Location set by deliverLocation or by the job fetch. When a
                // location is present, its coordinates and the current description are passed
                // along so LocationActivity can open at them.
                Location storedLocation = (Location) v.getTag();
                if (storedLocation!=null) {
                    Bundle storedPosition = new Bundle();
                    storedPosition.putDouble(LocationActivity.KEY_LOCATION_LAT, storedLocation.getLatitude());
                    storedPosition.putDouble(LocationActivity.KEY_LOCATION_LON, storedLocation.getLongitude());
                    storedPosition.putString(LocationActivity.KEY_LOCATION_DESCRIPTION, jobLocation.getText().toString());
                    locationActivityStart.putExtras(storedPosition);

                    getActivity().startActivityForResult(locationActivityStart, REQUEST_LOCATION);

                }
                else {
                    getActivity().startActivityForResult(locationActivityStart, REQUEST_LOCATION);
                }
            }
        });

        // A null job id means a new offer, and only the categories have to load.
        if (mCurrentJobId == null) {
            // CREATE NEW OFFER
            setTitle(R.string.fragment_title_new_job_offer);
            dataLoadFinished = true; // not much to load - just job categories
        } else {
            // EDIT EXISTING OFFER
            setTitle(R.string.fragment_title_edit_job_offer);

            ParseQuery<PCJob> query = ParseQuery.getQuery(PCJob.class);
            // Including the category makes the job's category arrive fully fetched, which
            // showContentIfWeCan needs to log its name and match its objectId.
            query.include(PCParseKeys.JOB_CATEGORY);
            query.getInBackground(mCurrentJobId, new GetCallback<PCJob>() {

                @Override
                public void done(PCJob thisJob, ParseException e) {
                    if (getView() == null) {
                        Logg.d(TAG, "Fragment destroyed");
                        return;
                    }

                    if (e == null) {
                        mJob = thisJob;
                        dataLoadFinished = true;

                        jobName.setText(thisJob.getName());
                        // The date must be set before the time, because initDateBoxWithData resets
                        // and enables the time box. Reversing the two calls would wipe the loaded
                        // time.
                        initDateBoxWithData(jobStartDate, jobStartTime,
                                R.string.offer_a_job_start_time, thisJob.getStartDate());
                        initTimeBoxWithData(jobStartTime, thisJob.getStartDate());

                        jobIsHourlyRate.setChecked(thisJob.isHourlyRate());

                        jobDuration.setText(thisJob.getDuration());
                        jobBudget.setText(String.valueOf(thisJob.getPrice()));
                        jobDescription.setText(thisJob.getDescription());
                        // The stored trust rating is used directly as the spinner position,
                        // matching postFormData, which saves getSelectedItemPosition.
                        jobTrustLevelSpinner.setSelection(thisJob.getTrustRating());
                        jobLocation.setText(thisJob.getLocationDescription());
                        if (thisJob.getLocation()!=null) {
                            jobLocationButton.setTag(thisJob.getLocation());
                        }

                        showContentIfWeCan(v);
                        return;
                    }
                    Logg.e(TAG, "load error: " + e.getLocalizedMessage() );
                    showEmpty(v.getRootView());
                }
            });
        }
    }



    /**
     * Builds a Date on today's day with the given hour and minute. Seconds are taken from the
     * current time. Only the hour and minute are read back later, in postFormData.
     */
    private void initTimeBoxWithData(PCDateTimeBox timeBox, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        Logg.v(TAG, "hour:" + hourOfDay + " min:" + minute);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                hourOfDay, minute);
        timeBox.setText(
                DateFormat.getTimeFormat(getActivity()).format(c.getTime()));
        timeBox.setTag(c.getTime());
        timeBox.setIconVisibility(View.VISIBLE);
    }


    /**
     * Splits the timestamp into local hour and minute. Example: a timestamp at 14:30 local time
     * gives hour 14 and minute 30.
     */
    private void initTimeBoxWithData(PCDateTimeBox timeBox, long timestamp) {
        // initialize with time from timestamp
        Calendar c = Calendar.getInstance();
        c.setTime( new Date(timestamp));
        initTimeBoxWithData(timeBox, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private void showTimeDialog(final PCDateTimeBox timeBox) {
        if (timeBox!=null) {
            TimePickerFragment newFragment = new TimePickerFragment();
            newFragment.setTimePickerListener(new TimePickerFragment.TimePickerListener() {

                @Override
                public void onTimeSet(int hourOfDay, int minute) {
                    initTimeBoxWithData(timeBox, hourOfDay, minute);
                }
            });
            newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
        }
    }

    /**
     * Calendar.set with year, month and day keeps the current time of day, and the month is
     * zero-based. The stored Date therefore carries the moment of picking as its time, and that
     * time is used as the start time if no time is chosen later.
     */
    private void initDateBoxWithData(PCDateTimeBox dateBox, PCDateTimeBox timeBox,
                                     int resetTimeResId, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        dateBox.setText(
                DateFormat.getDateFormat(getActivity()).format(c.getTime()));
        dateBox.setTag(c.getTime());
        dateBox.setIconVisibility(View.VISIBLE);

        timeBox.setText(resetTimeResId);
        // user can enter time now since date is there
        timeBox.setEnabled(true);
        // hide icon to clear - there is nothing in timeBox
        timeBox.setIconVisibility(View.GONE);
        timeBox.setTag(null);
    }

    private void initDateBoxWithData(PCDateTimeBox dateBox, PCDateTimeBox timeBox,
                                     int resetTimeResId, long timestamp) {
        // initialize with date from timestamp
        Calendar c = Calendar.getInstance();
        c.setTime( new Date(timestamp) );
        initDateBoxWithData(dateBox, timeBox, resetTimeResId,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    private void showDateDialog(final PCDateTimeBox dateBox,
                                final PCDateTimeBox timeBox, final int resetTimeResId) {
        if (dateBox!=null) {
            DatePickerFragment newFragment = new DatePickerFragment();
            newFragment.setDatePickerListener(new DatePickerFragment.DatePickerListener() {

                @Override
                public void onDateSet(int year, int month, int day) {
                    initDateBoxWithData(dateBox, timeBox, resetTimeResId, year, month, day);
                }
            });
            newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        }
    }

    
    /**
     * Validates the form first and shows every error in a single dialog. It then copies the widget
     * values into a PCJob and saves it in the background, so the result is handled only in the
     * save callback.
     */
    private void postFormData() {
        // check form
        List<String> errorList = checkFormForValidity();

        if (errorList.size()>0) {
            // Joins the errors with a newline after each one. Example: two errors produce
            // "a\nb\n".
            String listString = "";

            for (String s : errorList)
            {
                listString += s + "\n";
            }

            new AlertDialog.Builder( getActivity() )
                    .setTitle( R.string.offer_a_job_error_title)
                    .setIcon(R.drawable.pok_icon)
                    .setMessage(listString)
                    .setPositiveButton( R.string.ok, null)
                    .show();
            return;
        }

        boolean update;
        PCJob newJob;
        // Reusing the fetched mJob makes the save update the existing Parse object instead of
        // creating a new one.
        if (mJob!=null) {
            newJob = mJob;
            update = true;
        }
        else {
            newJob = new PCJob();
            update = false;
        }

        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            newJob.setPostingUser(currentUser);
        } else {
            Toast.makeText(getActivity(), "NOT LOGGED IN", Toast.LENGTH_SHORT).show();
            return;
        }
        newJob.setName( jobName.getText().toString() );
        newJob.setCategory((PCCategory) jobCategorySpinner.getSelectedItem());

        Calendar c = Calendar.getInstance();
        // Validation already rejects a missing start date, so the else branch only logs.
        if (jobStartDate.getTag() != null) {
            c.setTime( (Date) jobStartDate.getTag());
        }
        else {
            Logg.e(TAG, "we need start date");
        }
        // add time from time picker
        if (jobStartTime.getTag()!=null) {
            Calendar c2 = Calendar.getInstance();
            c2.setTime( (Date) jobStartTime.getTag());
            c.set(Calendar.HOUR_OF_DAY, c2.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, c2.get(Calendar.MINUTE));
        }
        newJob.setJobStartDate(c.getTimeInMillis());

        try {
            // A non-numeric budget is only logged, and setPrice is skipped. An edited job keeps
            // its previous price in that case.
            float price = Float.parseFloat( jobBudget.getText().toString() );
            newJob.setPrice( price );
        }
        catch (NumberFormatException nfe) {
            Logg.e(TAG, "not a numerical value");
        }

        newJob.setHourlyRate( jobIsHourlyRate.isChecked() );
        newJob.setLocationDescription(jobLocation.getText().toString());

        // The tag may be null when no location was chosen.
        newJob.setLocation((Location) jobLocationButton.getTag());

        newJob.setDuration(jobDuration.getText().toString());

        // get trust level
        newJob.setTrustRating(jobTrustLevelSpinner.getSelectedItemPosition());

        // get description
        newJob.setDescription(jobDescription.getText().toString());

        // setup status
        newJob.setStatus(PCJob.STATUS_OPEN);
        if (update) {
            getBasicActivity().showProgressDialog(R.string.offer_a_job_posting_edit_form);
        }
        else {
            getBasicActivity().showProgressDialog(R.string.offer_a_job_posting_form);
        }
        // Disables submit while the save is running so the form cannot be posted twice. Only the
        // failure path enables it again.
        mMenu.findItem(R.id.action_submit).setEnabled(false);
        final boolean isUpdate = update;
        newJob.saveInBackground(new SaveCallback() {

            @Override
            public void done(ParseException e) {
                // fragment may be gone by now
                if (getView() == null  ||  getActivity() == null) {
                    Logg.d(TAG, "Fragment destroyed");
                    return;
                }


                // The progress dialog is hidden only after the view check passes, so if the
                // fragment is gone the dialog is not hidden here.
                getBasicActivity().hideProgressDialog();
                if (e != null) {
                    Logg.e(TAG, e.getLocalizedMessage());
                    Toast.makeText(getActivity(), R.string.offer_a_job_fail, Toast.LENGTH_SHORT).show();
                    mMenu.findItem(R.id.action_submit).setEnabled(true);
                } else {
                    Toast.makeText(getActivity(), R.string.offer_a_job_success, Toast.LENGTH_SHORT).show();

                    // A new offer switches MainActivity to the my-jobs screen. An edit pops this
                    // screen off the back stack.
                    if (!isUpdate) {
                        ((MainActivity) (getActivity())).initFragment(Constants.FRAGMENT_ID_MY_JOBS, false);
                    }
                    else {
                        getFragmentManager().popBackStack(); // pop this screen, return to previous one
                    }
                }

            }
        });
    }

    /**
     * Looks the fields up again from the current view. The name and the description each need at
     * least three characters, so "ab" fails and "abc" passes, and a start date must be set. When
     * there is no view, the list is empty and postFormData proceeds.
     */
    private ArrayList<String> checkFormForValidity() {
        ArrayList<String> checkList = new ArrayList<String>();

        if (getView()!=null) {
            PCEditText checkJobName = (PCEditText) getView().findViewById(R.id.offer_a_job_name);
            PCEditText checkJobDescription = (PCEditText) getView().findViewById(R.id.offer_a_job_description);
            PCDateTimeBox checkStartDate = (PCDateTimeBox) getView().findViewById(R.id.offer_a_job_start_date);

            if (checkJobName.getText().toString().length()<3) {
                checkList.add(getResources().getString(R.string.offer_a_job_error_name));
            }

            if (checkJobDescription.getText().toString().length()<3) {
                checkList.add(getResources().getString(R.string.offer_a_job_error_description));
            }

            Date checkDate = (Date) checkStartDate.getTag();
            if (checkDate==null) {
                checkList.add(getResources().getString(R.string.offer_a_job_error_nostartdate));
            }
        }

        return checkList;
    }
}
