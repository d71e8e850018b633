package com.pelnebex.pockupation.fragment;

import android.os.Bundle;

import com.pelnebex.pockupation.data.PCJob;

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
}
