/*
 * Serves as the common base for the app's page fragments. It inflates a template whose
 * ViewAnimator switches between progress, content, empty or error, and not-logged-in states, and
 * subclasses inflate their own layout into the template's content area. The empty and
 * not-logged-in states can start LoginActivity for a result. onCreate turns on options menus and
 * obtains the analytics tracker. setTitle, the back stack flag and the activity getters give
 * subclasses access to the hosting activity.
 */
package com.pelnebex.pockupation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.pelnebex.pockupation.MainActivity;
import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.activity.BasicActivity;
import com.pelnebex.pockupation.activity.LoginActivity;
import com.pelnebex.pockupation.util.Logg;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class BaseFragment extends Fragment {

	/**
	 * This code goes to the activity's startActivityForResult, so the login result arrives in the
	 * activity rather than in this fragment.
	 */
	protected static final int LOGIN_REQUEST_CODE = 1001;

	private final String TAG = getClass().getSimpleName();

	protected Menu mMenu;

    /**
     * Set in onCreate from the EasyTracker singleton after it is given the activity as context; it
     * is null before onCreate.
     */
    public Tracker tracker;

	/**
	 * Off by default, so onBackPressed pops the fragment back stack only after
	 * setBackStackEnabled(true).
	 */
	private boolean mBackStackEnabled = false;

    @Override
    public void onAttach(Activity activity) {
        Logg.v(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		Logg.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is not invoked for this fragment or its
		// subclasses.
		setHasOptionsMenu(true);

        EasyTracker.getInstance().setContext(getActivity());
        tracker = EasyTracker.getTracker();
	}

    public void setTitle(String what){
        // The host must be an ActionBarActivity; when the fragment is detached and the activity is
        // null, the failure is only logged.
        ActionBarActivity ab = (ActionBarActivity)getActivity();
        if(ab != null)
            ab.getSupportActionBar().setTitle(what);
        else
            Logg.e(TAG, "setTitle from fragment FAILED");
    }

    public void setTitle(int what){
        ActionBarActivity ab = (ActionBarActivity)getActivity();
        if(ab != null)
            ab.getSupportActionBar().setTitle(what);
        else
            Logg.e(TAG, "setTitle from fragment FAILED");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logg.v(TAG, "onCreateView");
        // Initial content view from the layout XML file.
        View v = inflater.inflate(R.layout.layout_template, container, false);
        return v;
    }

    /**
     * Returns true only when it popped the back stack; false means this fragment did nothing with
     * the back press.
     */
    public boolean onBackPressed() {
        Logg.d(TAG, "BACK PRESSED");
        boolean popped = false;
        if (mBackStackEnabled) {
            Logg.d(TAG, "POPPING BACK STACK");
            getFragmentManager().popBackStack();
            popped = true;
        }
        return popped;
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// When mMenu is non-null it is cleared before a subclass adds its own items.
		if (mMenu != null)
			mMenu.clear();
	}

	@Override
	public void onActivityCreated(Bundle b) {
		Logg.v(TAG, "onActivityCreated");
		super.onActivityCreated(b);
	}

    public boolean isBackStackEnabled() {
        return mBackStackEnabled;
    }

    /**
     * No-op hooks for subclasses; CalendarFragment overrides reload to fetch its data again.
     */
    public void reload(View v) {

    }

    public void deliverLocation(Location l, String description) {

    }

    public void setBackStackEnabled(boolean enabled) {
        mBackStackEnabled = enabled;
    }

    public void showProgress() {
        View v = getView();
        showProgress(v);
    }

    /**
     * Each state method needs root to contain the layout_root animator from layout_template, whose
     * children are 0 progress, 1 content, 2 empty and 3 not logged in.
     */
    public void showProgress(View root) {
        ViewAnimator va = (ViewAnimator) root.findViewById(R.id.layout_root);
        va.setDisplayedChild(0);
    }

    public void showContent() {
        View v = getView();
        // getView is null before onCreateView returns or after the view is destroyed; in that case
        // only an error is logged.
        if(v!=null) {
            showContent(getView());
        } else {
            Logg.e(TAG, "showContent failed, getView is NULL");
        }
    }

    public void showContent(View root) {
        ViewAnimator va = (ViewAnimator) root.findViewById(R.id.layout_root);
        va.setDisplayedChild(1);
    }

    public void showEmpty() {
        View v = getView();
        showEmpty(v);
    }

    public void showEmpty(View root) {
        ViewAnimator va = (ViewAnimator) root.findViewById(R.id.layout_root);
        va.setDisplayedChild(2);
    }

    public void showEmpty(View root, String message) {
        Logg.w(TAG, message);
        // The empty state must contain a generic_error TextView, and the message is also logged as
        // a warning.
        TextView t = (TextView) root.findViewById(R.id.generic_error);
        t.setText(message);
        ViewAnimator va = (ViewAnimator) root.findViewById(R.id.layout_root);
        va.setDisplayedChild(2);
    }

    public void showEmpty(View root, int message) {
        // A login_error message also opens the login screen, and the message is still shown
        // underneath it.
        if(message==R.string.login_error) {
            Intent toLoginIntent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivityForResult(toLoginIntent, LOGIN_REQUEST_CODE);
        }
        showEmpty(root, root.getResources().getString(message));
    }

	public void showNotLoggedIn() {
        // Show the not-logged-in page with a button leading to the login page
        ViewAnimator va = (ViewAnimator) getView().findViewById(R.id.layout_root);
        va.setDisplayedChild(3);
        View v = va.findViewById(R.id.not_logged_in_login_button);
        v.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent toLoginIntent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivityForResult(toLoginIntent, LOGIN_REQUEST_CODE);
            }
        });
    }
	
	public BasicActivity getBasicActivity() {
		// Both getters are unchecked casts and throw ClassCastException if the host is a different
		// activity type.
		return (BasicActivity)getActivity();
	}
	
	public MainActivity getMainActivity() {
		return (MainActivity)getActivity();
	}

}
