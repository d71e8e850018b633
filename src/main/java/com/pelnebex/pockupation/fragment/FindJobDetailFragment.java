/*
 * Shows one job fetched by id and adapts the screen to the viewer: the poster, a signed-in user
 * who may have applied, or a signed-out visitor. loadData chains two background Parse queries,
 * first the job with its related objects and then the poster's profile row, and shows content only
 * when both succeed. A tap on the apply container either emails the poster or, after login and
 * confirmation, runs applyForTheJob. That method saves the current user into the job's applicants,
 * looks up the seeker's display name and pushes a notification to the poster. mAlreadyApplied is
 * written through updateApplyStatus on both the load and save paths and read by onClick, and every
 * background callback returns early once getView() is null.
 */
package com.pelnebex.pockupation.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnebex.pockupation.MainActivity;
import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.activity.LoginActivity;
import com.pelnebex.pockupation.controller.PCJobDataFiller;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.data.PCParseKeys;
import com.pelnebex.pockupation.data.PCUser;
import com.pelnebex.pockupation.dialog.PostReviewDialogFragment;
import com.pelnebex.pockupation.util.Logg;
import com.pelnebex.pockupation.view.PCDottedVerticalLineView;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

/**
 * Job detail. Lets the current user apply for the job or review it once it is done.
 */
public class FindJobDetailFragment extends PCJobDetailFragment implements View.OnClickListener {
    /**
     * Built from the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Profile row of the job's poster, taken from the first result of the second query in
     * loadData; null until that query finds a row.
     */
    private PCUser mPostingUser;
    /**
     * Written through updateApplyStatus, either when the current user is found among the
     * applicants or after a successful save. When true, a tap on the apply button opens an email
     * to the poster instead of applying.
     */
    private boolean mAlreadyApplied = false;
    /**
     * Name put into the push notification: the username is stored first and is replaced by the
     * profile name if the seeker lookup finds a row.
     */
    private String mSeekerName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logg.v(TAG, "---- onCreateView ----");
        // The parent builds the shared template, and this screen's layout is inflated into the
        // template's content container with attachToRoot true, so it becomes a child of that
        // container.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_find_job_detail, (ViewGroup) v.findViewById(R.id.layout_content_template),
                true);
        setBackStackEnabled(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Uses getView(), which returns the view just created by onCreateView. The edit button is
        // hidden before reload starts so it never shows while data loads.
        initViews(getView());
        reload(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view named after the class on every resume, not only the first.
        tracker.sendView(getClass().getSimpleName());
    }

    private void initViews(View v) {
        Logg.v(TAG, "init");
        // The template's edit button is hidden because this screen does not edit the job.
        v.findViewById(R.id.job_detail_button_edit).setVisibility(View.GONE);
    }

    @Override
    public void reload(View v) {
        // loadData only starts background queries and returns, so super.reload runs before any job
        // data has arrived.
        loadData(v);
        super.reload(v);
    }

    private void loadData(final View v) {
        Logg.v(TAG, "loadData");
        // Progress stays visible until one of the callbacks calls showContent or showEmpty.
        showProgress(v);

        ParseQuery<PCJob> jobQuery = ParseQuery.getQuery(PCJob.class);
        // The include calls fetch the poster, the applicants and the offerer's review in the same
        // request, so the callback can read them without further fetches.
        jobQuery.include(PCParseKeys.JOB_POSTING_USER);
        jobQuery.include(PCParseKeys.JOB_APPLYING_USERS);
        jobQuery.include(PCParseKeys.JOB_REVIEW_LEFT_BY_OFFERER);
        jobQuery.getInBackground(mCurrentJobId, new GetCallback<PCJob>() {
            public void done(PCJob job, ParseException e) {
                // The fragment lost its view while the query ran, so there is nothing left to
                // update.
                if (getView() == null) {
                    Logg.d(TAG, "Fragment destroyed");
                    return;
                }
                if (e == null) {
                    mJob = job;
                    PCJobDataFiller.fillJobHeaderDetail(v, mJob);
                    Logg.v(TAG, "postingUser:" + mJob.getPostingUser().getUsername());

                    // The comparison runs only when someone is signed in, which keeps it from
                    // dereferencing a null current user. Usernames are compared ignoring case, so
                    // "Anna" and "anna" count as the same user.
                    boolean noUser = ParseUser.getCurrentUser() == null;
                    boolean sameUser = false;

                    if (!noUser) {
                        sameUser = mJob.getPostingUser().getUsername()
                                .equalsIgnoreCase(ParseUser.getCurrentUser().getUsername());
                    }
                    final View reviewControls = v.findViewById(R.id.my_job_detail_button_container);

                    // Three cases are handled: the poster (this branch), another signed-in user,
                    // and a signed-out visitor. The last two share the else branch.
                    if (!noUser && sameUser) {
                        Logg.d(TAG, "PostingUser = CurrentUser - hiding the button");
                        View changeStatus = v.findViewById(R.id.my_job_detail_state);
                        // On a done job the poster gets review controls while no offerer review
                        // exists, and the state view is made INVISIBLE, which keeps its layout
                        // space.
                        if (mJob.getStatus() == PCJob.STATUS_DONE) {
                            Logg.v(TAG, "JOB DONE, enable review");
                            // Example: on a done job with no offerer review the controls are
                            // VISIBLE; once that review exists they are GONE.
                            reviewControls.setVisibility(mJob.getReviewLeftByOfferer() == null ? View.VISIBLE : View.GONE);
                            changeStatus.setVisibility(View.INVISIBLE);
                            v.findViewById(R.id.my_job_detail_review_container).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPostReviewDialog(PostReviewDialogFragment.MODE_POST_BY_OFFERER);
                                }
                            });

                        } else {
                            reviewControls.setVisibility(View.GONE);
                        }
                    } else {
                        // On the non-poster path the review controls start hidden and may be shown
                        // again below for a done job.
                        reviewControls.setVisibility(View.GONE);
                        if (!noUser && mJob.getApplyingUsers() != null) {
                            for (int i = 0; i < mJob.getApplyingUsers().size(); i++) {
                                Logg.d(TAG,
                                        "applying user " + i + " username "
                                                + mJob.getApplyingUsers().get(i).getUsername() + " id="
                                                + mJob.getApplyingUsers().get(i).getObjectId());
                                // Applicants are matched by objectId, and the loop breaks on the
                                // first match so updateApplyStatus runs once. With no match it is
                                // not called, and mAlreadyApplied keeps its current value.
                                if (mJob.getApplyingUsers().get(i).getObjectId()
                                        .equals(ParseUser.getCurrentUser().getObjectId())) {
                                    updateApplyStatus(v, true, mJob.getStatus());
                                    Logg.i(TAG, "already applied");
                                    break;
                                }
                            }
                        }

                        if (mJob.getStatus() == PCJob.STATUS_DONE) {
                            // This check looks only at whether the seeker's review is missing. It
                            // does not depend on the viewer being signed in or having applied.
                            if (mJob.getReviewLeftBySeeker() == null) {
                                Logg.v(TAG, "JOB DONE, review not left = enable review");
                                v.findViewById(R.id.my_job_detail_button_container).setVisibility(View.VISIBLE);
                                View reviewButton = v.findViewById(R.id.my_job_detail_review_container);
                                reviewButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showPostReviewDialog(PostReviewDialogFragment.MODE_POST_BY_SEEKER);
                                    }
                                });
                            }
                            // On a done job the state view is hidden whether or not a review is
                            // still pending.
                            v.findViewById(R.id.my_job_detail_state).setVisibility(View.INVISIBLE);
                        } else {
                            v.findViewById(R.id.my_job_detail_button_container).setVisibility(View.GONE);
                        }
                    }
                    // Nested inside the first callback so that mJob is already set. It finds the
                    // profile row whose user pointer is the job's poster and includes that user.
                    ParseQuery<PCUser> userQuery = ParseQuery.getQuery(PCUser.class);
                    userQuery.whereEqualTo(PCParseKeys.USER_USER, mJob.getPostingUser());
                    userQuery.include(PCParseKeys.USER_USER);
                    userQuery.findInBackground(new FindCallback<PCUser>() {
                        public void done(List<PCUser> objects, ParseException e) {
                            if (getView() == null) {
                                Logg.d(TAG, "Fragment destroyed");
                                return;
                            }
                            // A poster with no profile row shows the empty state. Only the first
                            // row is used; the logged count shows when there are more.
                            if (e == null && objects.size() > 0) {
                                mPostingUser = objects.get(0);
                                Logg.d(TAG, "posting users count =" + objects.size());
                                Logg.d(TAG, "posting user name =" + mPostingUser.getName());
                                // The header background, divider line, item frame and dotted line
                                // are all tinted by the job's trust rating. PCJobDataFiller
                                // supplies the lighter-fill and white-frame variants.
                                ImageView bg = (ImageView) v.findViewById(R.id.job_detail_header_bg);
                                bg.setImageResource(PCJobDataFiller
                                        .getBgResourceIdForTrustRatingWithLighterFill(mJob.getTrustRating()));

                                ImageView line1 = (ImageView) v.findViewById(R.id.find_job_detail_line1);
                                line1.setBackgroundColor(getResources().getColor(
                                        PCJobDataFiller.getBgColorForTrustRating(mJob.getTrustRating())));

                                View detailItem = v.findViewById(R.id.find_job_detail_item);
                                detailItem.setBackgroundResource(PCJobDataFiller
                                        .getBgResourceIdForTrustRatingWithWhiteFrame(mJob.getTrustRating()));

                                View buttonApply = v.findViewById(R.id.find_job_detail_button_apply_container);
                                // The apply click is routed to this fragment's onClick. It is
                                // registered only here, after both queries have succeeded.
                                buttonApply.setOnClickListener(FindJobDetailFragment.this);

                                PCJobDataFiller.fillUserItemData(v, mPostingUser);

                                PCDottedVerticalLineView dotted = (PCDottedVerticalLineView) v
                                        .findViewById(R.id.job_list_item_dotted_line);
                                dotted.setColor(getResources().getColor(
                                        PCJobDataFiller.getBgColorForTrustRating(mJob.getTrustRating())));

                                // Tapping the poster card opens the poster's profile, which needs
                                // the host activity to be a MainActivity for the cast.
                                v.findViewById(R.id.job_list_user_item_root_wrapper)
                                        .setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                ((MainActivity) getActivity()).showUserProfile(mJob.getPostingUser());
                                            }
                                        });

                                // Content shows only after both queries succeed. A failure in
                                // either one, or no profile row, shows the empty state.
                                showContent(v);
                            } else {
                                showEmpty();
                            }
                        }
                    });
                } else {
                    showEmpty();
                }
            }
        });

        // Runs right away, without waiting for either query.
        setTitle(R.string.fragment_title_job_detail);
    }

    /**
     * Makes the apply container visible, stores the applied flag and picks the button label. When
     * applied is false, the apply label is shown and the extra text container is hidden.
     */
    private void updateApplyStatus(View root, boolean applied, int status) {
        Logg.v(TAG, "updateApplyStatus");
        mAlreadyApplied = applied;

        TextView buttonApplyText = (TextView) root.findViewById(R.id.find_job_detail_button_apply);
        root.findViewById(R.id.find_job_detail_button_apply_container).setVisibility(View.VISIBLE);
        if (applied) {
            Logg.v(TAG, "applied, status:" + status);
            // For an applicant, a done job shows the done label and a cancelled one the cancelled
            // label. Any other status shows the email-sent label along with the extra text
            // container.
            switch (status) {
                case PCJob.STATUS_DONE:
                    root.findViewById(R.id.find_job_detail_button_applied_text_container).setVisibility(View.GONE);
                    buttonApplyText.setText(getString(R.string.find_job_detail_button_already_done));
                    break;
                case PCJob.STATUS_CANCELLED:
                    root.findViewById(R.id.find_job_detail_button_applied_text_container).setVisibility(View.GONE);
                    buttonApplyText.setText(getString(R.string.find_job_detail_button_already_cancelled));
                    break;
                default:
                    root.findViewById(R.id.find_job_detail_button_applied_text_container).setVisibility(View.VISIBLE);
                    buttonApplyText.setText(getString(R.string.find_job_detail_button_email_sent));
            }
        } else {
            Logg.v(TAG, "not applied");
            root.findViewById(R.id.find_job_detail_button_applied_text_container).setVisibility(View.GONE);
            buttonApplyText.setText(getString(R.string.find_job_detail_button_apply));
        }
    }

    /**
     * Only reached through the confirmation dialog, whose button is wired after loading, so mJob
     * is set by then.
     */
    private void applyForTheJob() {
        if (ParseUser.getCurrentUser() != null) {
            // The user is added to the local job object first, and then the whole object is saved
            // in the background.
            mJob.addApplyingUser(ParseUser.getCurrentUser());
            mSeekerName = ParseUser.getCurrentUser().getUsername();
            // The progress dialog is hidden on a save error, or after the seeker lookup ends with
            // either outcome.
            getBasicActivity().showProgressDialog();

            mJob.saveInBackground(new SaveCallback() {
                public void done(ParseException e) {
                    if (getView() == null) {
                        Logg.d(TAG, "Fragment destroyed");
                        return;
                    }
                    if (e != null) {
                        Logg.e(TAG, e.getLocalizedMessage());
                        getBasicActivity().hideProgressDialog();
                        Toast.makeText(getActivity(), "Applied for the Job ERROR", Toast.LENGTH_SHORT).show();
                    } else {
                        // getView() is used because this callback has no reference to the root
                        // view passed to loadData.
                        updateApplyStatus(getView(), true, mJob.getStatus());

                        Toast.makeText(getActivity(), "Applied for the Job SUCCESS", Toast.LENGTH_SHORT).show();
                        ParseUser user = ParseUser.getCurrentUser();
                        // Looks up the seeker's own profile row to get a display name for the
                        // notification.
                        ParseQuery<PCUser> userQuery = ParseQuery.getQuery(PCUser.class);
                        userQuery.whereEqualTo(PCParseKeys.USER_USER, user);
                        userQuery.findInBackground(new FindCallback<PCUser>() {
                            public void done(List<PCUser> objects, ParseException e) {
                                if (getView() == null) {
                                    Logg.d(TAG, "Fragment destroyed");
                                    return;
                                }
                                if (e == null) {
                                    // The query was successful.
                                    Logg.i(TAG, "loading success");
                                    Toast.makeText(getActivity(), "LOAD SUCCESS", Toast.LENGTH_SHORT).show();
                                    // With no profile row the username set before the save stays.
                                    if (objects.size() > 0) {
                                        PCUser seeker = objects.get(0);
                                        mSeekerName = seeker.getName();
                                    }
                                } else {
                                    // Something went wrong.
                                    Logg.w(TAG, "Load error, code = " + e.getCode());
                                    Toast.makeText(getActivity(), "LOAD UNKNOWN ERROR", Toast.LENGTH_SHORT).show();
                                }
                                // Runs whether the lookup succeeded or failed, so the poster is
                                // notified either way, with the username as a fallback name.
                                getBasicActivity().hideProgressDialog();
                                String notification = getResources().getString(R.string.notification_new_seeker);
                                // Fills the resource's placeholders with the seeker name first and
                                // the job name second.
                                notification = String.format(notification, mSeekerName, mJob.getName());
                                // The notification is addressed by the poster's username.
                                getBasicActivity().sendPushNotificationToUser(mJob.getPostingUser().getUsername(), notification);
                            }
                        });
                    }
                }
            });

        } else {
            // onClick sends signed-out users to login, so this branch covers a user who signs out
            // between the tap and the confirmation.
            Toast.makeText(getActivity(), "NOT LOGGED IN", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        Logg.d(TAG, "---- onClick ----");
        switch (v.getId()) {

            case R.id.find_job_detail_button_apply_container:
                Logg.d(TAG, "clicked apply");
                // Once applied, the button becomes a contact action instead of a second
                // application.
                if (mAlreadyApplied) {
                    // ACTION_SENDTO with a mailto URI built from the poster's email limits the
                    // choice to email apps, and the job name becomes the subject.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", mJob.getPostingUser().getEmail(), null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mJob.getName());

                    getActivity().startActivity(
                            Intent.createChooser(emailIntent, getResources().getString(R.string.send_email)));
                } else {
                    if (ParseUser.getCurrentUser() == null) {
                        // The request goes through the activity with the parent's
                        // LOGIN_REQUEST_CODE, so the result is delivered to the activity.
                        getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), LOGIN_REQUEST_CODE);
                    } else {
                        // The job name is formatted into the confirmation message.
                        String message = String.format(
                                getResources().getString(R.string.find_job_are_you_sure), mJob.getName());
                        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.pok_icon)
                                .setTitle(R.string.are_you_sure)
                                .setMessage(message)
                                .setPositiveButton(R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Applying happens only on a positive answer.
                                                applyForTheJob();
                                            }
                                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining only logs; no state changes.
                                Logg.w(TAG, "Apply cancelled");
                            }
                        }).show();

                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The jobs menu is added after whatever the parent put in the menu.
        inflater.inflate(R.menu.menu_jobs, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh counts as handled, and every other item is left to the parent's result.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_refresh:
                Logg.d(TAG, "clicked refresh");
                // Passes the window's root view rather than the fragment's view, so later lookups
                // search the whole window hierarchy.
                reload(getView().getRootView());
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
