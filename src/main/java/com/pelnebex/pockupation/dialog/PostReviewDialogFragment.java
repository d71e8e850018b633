/*
 * Shows a dialog in which a user rates a job and writes a review for it. The dialog then saves the
 * review through Parse and updates both the job and the reviewed user's rating. The caller
 * supplies the job id and a mode as arguments, which onCreate reads. onCreateDialog builds the
 * form, and onStart replaces the positive button's handler so checkReview can reject input without
 * closing the dialog. Valid input closes the dialog and starts postReview. Its chained background
 * callbacks report the outcome to the listener, if one is set, while a progress dialog is shown.
 */
package com.pelnebex.pockupation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.data.PCParseKeys;
import com.pelnebex.pockupation.data.PCReview;
import com.pelnebex.pockupation.util.Logg;
import com.pelnebex.pockupation.util.PCUserRatingCalculator;
import com.pelnebex.pockupation.view.PCEditText;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class PostReviewDialogFragment extends DialogFragment {
	
	/**
	 * The mode decides who writes the review and who receives it. Offerer mode makes the job's
	 * posting user the author and the completing user the recipient, and seeker mode reverses
	 * them. The mode also picks the hint text and the job field that stores the review.
	 */
	public static final int MODE_POST_BY_OFFERER = 0;
	public static final int MODE_POST_BY_SEEKER = 1;
	/**
	 * These argument keys are read in onCreate: the caller must put the job's object id under
	 * KEY_ID and one of the MODE constants under KEY_MODE.
	 */
	public static final String KEY_ID = "jobId";
	public static final String KEY_MODE = "mode";

    private final String TAG = getClass().getSimpleName();
    /**
     * The listener is optional; every report checks it for null, so without one no outcome is
     * delivered.
     */
    private PostReviewDialogListener mPostReviewDialogListener;

    private RatingBar mRatingBar;
    private TextView mReviewTextView;
    private String mJobId;
    private int mMode;
    /**
     * Set by showProgressDialog and reset to null by hideProgressDialog, so a second hide call
     * does nothing.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Bundle args = getArguments();
    	mJobId = args.getString(KEY_ID);
        // getArguments must not be null here; a missing mode reads as 0, which is
        // MODE_POST_BY_OFFERER.
        mMode = args.getInt(KEY_MODE);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null parent is used because AlertDialog places the view itself through setView.
        View customView = inflater.inflate(R.layout.dialog_review, null);

        mRatingBar = (RatingBar)customView.findViewById(R.id.review_ratingbar);
        // The cast requires review_text to be a PCEditText, while the field keeps only the
        // TextView type it needs.
        mReviewTextView = (PCEditText)customView.findViewById(R.id.review_text);
        // The hint stays empty for any mode other than the two constants.
        String postHint = "";

        switch(mMode) {
            case MODE_POST_BY_OFFERER:
                postHint = getString(R.string.post_review_text_hint_offerer);
                break;
            case MODE_POST_BY_SEEKER:
                postHint = getString(R.string.post_review_text_hint_seeker);
                break;
            default: break;
        }
        mReviewTextView.setHint(postHint);

        // Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The positive button gets a null listener here only so that it exists; onStart then
        // installs the real handler.
        builder.setTitle(R.string.post_review_button_title)
                .setView(customView)
                .setIcon(R.drawable.pok_icon)
                .setPositiveButton(R.string.post_review_button_ok, null)
	            .setNegativeButton(R.string.post_review_button_cancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
			            // User cancelled the dialog
			            PostReviewDialogFragment.this.dismiss();
		            }
	            });

        return builder.create();
    }
    
    @Override
    public void onStart() {
        super.onStart();

        // override the Positive Button listener
        AlertDialog d = (AlertDialog)getDialog();
        // getDialog is null when the fragment is not used as a dialog. Otherwise super.onStart has
        // already shown the dialog, so getButton can return the button.
        if(d != null)
        {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            // Replacing the button's View listener bypasses AlertDialog's own click handling,
            // which would close the dialog before validation. Error alerts then appear over the
            // form, which stays open.
            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Check for review
                    checkReview();
                }
            });
        }
    }

    private void checkReview() {
        String text = mReviewTextView.getText().toString();
        // Only a zero length is rejected, so text made only of spaces passes. The error alert is
        // separate and leaves the review dialog and its input in place.
        if(text.length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.post_review_error_empty)
                    .setIcon(R.drawable.pok_icon)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            // Multiplies the star rating by 20 and rounds, so 3.5 stars gives 70 and 0.5 stars
            // gives 10.
            int rating = Math.round(mRatingBar.getRating() * 20);
            // A score that rounds to 0, such as 0 stars, gets its own error alert and nothing is
            // posted.
            if(rating == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.post_review_error_zero)
                        .setIcon(R.drawable.pok_icon)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                // The dialog closes before the network work starts, and progress is shown in a
                // separate ProgressDialog.
                dismiss();
                postReview(rating, text);
            }
        }
    }

    /**
     * Chain runs in a fixed order: fetch the job, save the review, recalculate the receiving
     * user's rating, then attach the review to the job and save it. Each step starts only after
     * the previous one succeeds; a failure at any step goes to the listener's onError.
     */
    private void postReview(int rating, String text) {
        // The review object lives through the whole callback chain; its job and users are filled
        // in only after the job is fetched.
        final PCReview review = new PCReview();
        review.setScore(rating);
        review.setText(text);

        showProgressDialog();

        ParseQuery<PCJob> jobQuery = ParseQuery.getQuery(PCJob.class);
        // Including both user pointers makes the fetched job carry those users' data, so they can
        // go onto the review without separate fetches.
        jobQuery.include(PCParseKeys.JOB_COMPLETING_USER);
        jobQuery.include(PCParseKeys.JOB_POSTING_USER);
        jobQuery.getInBackground(mJobId, new GetCallback<PCJob>() {
            @Override
            public void done(final PCJob job, ParseException e) {
                if (e == null) {
                    review.setJob(job);
                    // Any other mode leaves both the leaving and the receiving user unset.
                    switch (mMode) {
                        case MODE_POST_BY_OFFERER:
                            review.setLeavingUser(job.getPostingUser());
                            review.setReceivingUser(job.getCompletingUser());
                            break;
                        case MODE_POST_BY_SEEKER:
                            review.setLeavingUser(job.getCompletingUser());
                            review.setReceivingUser(job.getPostingUser());
                            break;
                        default:
                            break;
                    }
                    // Save PCReview
                    review.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Logg.d(TAG, "review save success");
                                // Then update score/num of ratings for the user
                                PCUserRatingCalculator.calculateRatingAndTotalReviewsAndSave(review.getReceivingUser(),
                                        new PCUserRatingCalculator.Callback() {
                                            // A rating failure ends the chain here: the review
                                            // stays saved, but the job is not linked to it.
                                            @Override
                                            public void onError(ParseException e) {
                                                hideProgressDialog();
                                                notifyError();
                                            }

                                            // The callback's rating and reviews values are not
                                            // used; reaching this point is only the signal to go
                                            // on to the job update.
                                            @Override
                                            public void onCompleted(ParseUser user, double rating, int reviews) {
                                                // Then update the job itself with the review
                                                switch (mMode) {
                                                    case MODE_POST_BY_OFFERER:
                                                        job.setReviewLeftByOfferer(review);
                                                        break;
                                                    case MODE_POST_BY_SEEKER:
                                                        job.setReviewLeftBySeeker(review);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Because the review was saved earlier, the job now
                                                // points to an existing object.
                                                job.saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        Logg.v(TAG, "job save done");
                                                        hideProgressDialog();
                                                        // This is the chain's only success path, so
                                                        // onCompleted fires only when the fetch and all
                                                        // three saves succeeded.
                                                        if (e != null) {
                                                            notifyError();
                                                        } else if (mPostReviewDialogListener != null) {
                                                            mPostReviewDialogListener.onCompleted();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                            } else {
                                Logg.w(TAG, "error review save error details: " + e.getMessage());
                                hideProgressDialog();
                                notifyError();
                            }
                        }
                    });
                } else {
                    // Every failure branch hides the progress dialog before notifying, so the
                    // listener never runs while it is still showing.
                    Logg.w(TAG, "error getting job details");
                    hideProgressDialog();
                    notifyError();
                }
            }
        });
    }

    public void showProgressDialog() {
        // Uses an empty title and the please_wait message, is not indeterminate, and can be
        // cancelled by the user with no cancel listener. Cancelling does not stop the save chain.
        mProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.please_wait), false, true, null);
    }

    public void hideProgressDialog() {
        if(mProgressDialog!=null) {
            mProgressDialog.dismiss();
            mProgressDialog =null;
        }
    }

    private void notifyError() {
        if (mPostReviewDialogListener != null) {
            mPostReviewDialogListener.onError();
        }
    }

    /**
     * The listener is read only when each callback fires, so it must be set before the chain
     * finishes for the outcome to be reported.
     */
    public void setPostReviewDialogListener(PostReviewDialogListener listener) {
        mPostReviewDialogListener = listener;
    }

    /**
     * Callback for the outcome of posting a review in PostReviewDialogFragment.
     */
    public interface PostReviewDialogListener {
        /**
         * onCompleted follows a saved review, an updated rating and a saved job; onError follows a
         * failure at any of those steps.
         */
        public void onCompleted();
        public void onError();
    }
}
