/*
 * onCreateView puts the job layout inside the base template, and onViewCreated wires the buttons
 * and calls reload. reload re-queries the job with its applicants, worker and offerer review, then
 * fillData shows or hides the edit, state and review controls based on the job's status. Accepting
 * an applicant and choosing a new state both go through saveStatus, which saves and then calls
 * reload again. mJob stays null until the first load succeeds, and onClick ignores clicks until
 * then.
 */
package com.pelnebex.pockupation.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.adapter.PCAppliedUsersAdapter;
import com.pelnebex.pockupation.controller.PCJobDataFiller;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.data.PCParseKeys;
import com.pelnebex.pockupation.dialog.PostReviewDialogFragment;
import com.pelnebex.pockupation.util.Logg;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

/**
 * A job the current user posted: its applicants, with one to accept, the state (done or
 * cancelled), the review of the worker once the job is done, and the way to edit it.
 */
public class MyJobDetailFragment extends PCJobDetailFragment implements View.OnClickListener {

    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logg.v(TAG, "---- onCreateView ----");
        // The base view contains layout_content_template, and this screen's layout is inflated
        // into it and attached at once.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_my_job_detail, (ViewGroup) v.findViewById(R.id.layout_content_template),
                true);
        setBackStackEnabled(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Listeners are set before the first load, and onClick ignores clicks until mJob is set.
        view.findViewById(R.id.job_detail_button_edit).setOnClickListener(this);
        view.findViewById(R.id.my_job_detail_state).setOnClickListener(this);
        view.findViewById(R.id.my_job_detail_review_container).setOnClickListener(this);
        reload(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to the analytics tracker under the class's simple name.
        tracker.sendView(getClass().getSimpleName());
    }

    @Override
    public void reload(View v) {
        loadData(v);
        super.reload(v);
    }

    private void loadData(final View v) {
        Logg.v(TAG, "loadData");
        // The progress view stays until the query answers with either content or the empty view.
        showProgress(v);
        setTitle(R.string.fragment_title_job_detail);

        ParseQuery<PCJob> jobQuery = ParseQuery.getQuery(PCJob.class);
        // The applicants come with their PCUser rows, which PCAppliedUsersAdapter reads.
        jobQuery.include("jobApplyingUsers.user");
        // Included so that the completing user and the offerer's review come back as fetched
        // objects, not bare pointers.
        jobQuery.include(PCParseKeys.JOB_COMPLETING_USER);
        jobQuery.include(PCParseKeys.JOB_REVIEW_LEFT_BY_OFFERER);
        // The id comes from the fragment arguments that PCJobDetailFragment reads in onCreate.
        jobQuery.getInBackground(mCurrentJobId, new GetCallback<PCJob>() {
            public void done(PCJob job, ParseException e) {
                // The answer can arrive after the view is destroyed, and it is then dropped.
                if (getView() == null) {
                    Logg.d(TAG, "Fragment destroyed");
                    return;
                }
                if (e != null) {
                    Logg.w(TAG, "load error, code = " + e.getCode());
                    // On failure mJob keeps its previous value, which is still null after a failed
                    // first load.
                    showEmpty();
                    return;
                }
                mJob = job;
                fillData(v);
                showContent(v);
            }
        });
    }

    private void fillData(View v) {
        PCJobDataFiller.fillJobHeaderDetail(v, mJob);
        // The apply button and the user header belong to the shared job layout but have no use on
        // the poster's own job.
        v.findViewById(R.id.find_job_detail_button_apply_container).setVisibility(View.GONE);
        v.findViewById(R.id.job_list_user_item_root_wrapper).setVisibility(View.GONE);

        // A job counts as running when its status is not above STATUS_ASSIGNED in PCJob's
        // numbering; only an open job can be edited.
        boolean running = mJob.getStatus() <= PCJob.STATUS_ASSIGNED;
        boolean open = mJob.getStatus() == PCJob.STATUS_OPEN;
        v.findViewById(R.id.job_detail_button_edit).setVisibility(open ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.my_job_detail_state).setVisibility(running ? View.VISIBLE : View.GONE);
        // The review button shows only for a finished job the poster has not reviewed yet, so a
        // reload after posting hides it.
        boolean reviewPending = mJob.getStatus() == PCJob.STATUS_DONE && mJob.getReviewLeftByOfferer() == null;
        v.findViewById(R.id.my_job_detail_button_container).setVisibility(reviewPending ? View.VISIBLE : View.GONE);

        // The applicants list is always filled, but only a running job gets the accept listener;
        // otherwise the rows have no accept action.
        PCAppliedUsersAdapter adapter = new PCAppliedUsersAdapter(mJob);
        if (running) {
            adapter.setAcceptButtonClickedListener(new PCAppliedUsersAdapter.PCAcceptButtonClickedListener() {
                @Override
                public void onAcceptButtonClick(ParseUser parseUser) {
                    // The accepted user is set on the same object that saveStatus saves, so the
                    // worker and the new status are stored in one save.
                    mJob.setCompletingUser(parseUser);
                    saveStatus(PCJob.STATUS_ASSIGNED);
                }
            });
        }
        ((ListView) v.findViewById(R.id.my_job_detail_applicants)).setAdapter(adapter);
    }

    /**
     * The status is set on the local job before saving. Because reload always follows, a failed
     * save is replaced by the server's copy of the job.
     */
    private void saveStatus(int status) {
        mJob.setStatus(status);
        // The dialog belongs to the activity and is hidden in the callback once the view still
        // exists.
        getBasicActivity().showProgressDialog();
        mJob.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (getView() == null) {
                    Logg.d(TAG, "Fragment destroyed");
                    return;
                }
                getBasicActivity().hideProgressDialog();
                if (e != null) {
                    Logg.e(TAG, e.getLocalizedMessage());
                    Toast.makeText(getActivity(), R.string.offer_a_job_fail, Toast.LENGTH_SHORT).show();
                }
                // Runs after a success and after a failure, so the screen always ends up showing
                // what the server holds.
                reload(getView());
            }
        });
    }

    /**
     * An assigned job can be marked done or cancelled, an open one only cancelled.
     */
    private void showStateDialog() {
        final int[] states = mJob.getStatus() == PCJob.STATUS_ASSIGNED
                ? new int[]{PCJob.STATUS_DONE, PCJob.STATUS_CANCELLED}
                : new int[]{PCJob.STATUS_CANCELLED};
        // Labels are built in the same order as states, so the tapped index maps back to its
        // status. For example, on an assigned job which 0 is DONE and which 1 is CANCELLED.
        String[] labels = new String[states.length];
        for (int i = 0; i < states.length; i++) {
            labels[i] = getString(states[i] == PCJob.STATUS_DONE
                    ? R.string.my_job_detail_state_done : R.string.my_job_detail_state_cancelled);
        }
        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.pok_icon)
                .setTitle(R.string.my_job_detail_state)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveStatus(states[which]);
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        // Before the first successful load there is no job to edit, change or review.
        if (mJob == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.job_detail_button_edit:
                // Passing mJob makes initFragment give OfferJobFragment this job's objectId, and
                // the back stack entry lets Back return here.
                getMainActivity().initFragment(Constants.FRAGMENT_ID_OFFER_JOB, true, mJob);
                break;
            case R.id.my_job_detail_state:
                showStateDialog();
                break;
            case R.id.my_job_detail_review_container:
                // The mode tells the dialog that the poster is reviewing the worker.
                showPostReviewDialog(PostReviewDialogFragment.MODE_POST_BY_OFFERER);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // menu_jobs supplies the refresh item handled below.
        inflater.inflate(R.menu.menu_jobs, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh runs the same reload as after a save.
        if (item.getItemId() == R.id.action_refresh) {
            reload(getView());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
