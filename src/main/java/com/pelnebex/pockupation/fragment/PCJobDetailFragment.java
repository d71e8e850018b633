package com.pelnebex.pockupation.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.dialog.PostReviewDialogFragment;

/**
 * Base for the screens of one job. The job's objectId arrives in the arguments under KEY_ID; a
 * new offer has none, so mCurrentJobId stays null.
 */
public class PCJobDetailFragment extends BaseFragment {

    public static final String KEY_ID = "jobId";

    protected PCJob mJob;
    protected String mCurrentJobId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mCurrentJobId = args.getString(KEY_ID);
        }
    }

    /**
     * Opens the review of this job in the given PostReviewDialogFragment mode; the screen reloads
     * once the review is posted.
     */
    protected void showPostReviewDialog(int mode) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        PostReviewDialogFragment f = new PostReviewDialogFragment();
        f.setPostReviewDialogListener(new PostReviewDialogFragment.PostReviewDialogListener() {

            @Override
            public void onError() {
            }

            @Override
            public void onCompleted() {
                // Reloading after a review re-queries the job, so the review controls go away once
                // a review exists.
                reload(getView());
            }
        });

        Bundle args = new Bundle();
        args.putString(PostReviewDialogFragment.KEY_ID, mJob.getObjectId());
        args.putInt(PostReviewDialogFragment.KEY_MODE, mode);
        f.setArguments(args);
        ft.add(f, "reviewDialog");
        // Committing with state loss allowed avoids an exception when the state has already been
        // saved, but the dialog may not come back after a restore.
        ft.commitAllowingStateLoss();
    }
}
