/*
 * Shows a choice screen with two buttons: button_offer opens the offer-job screen and button_find
 * the find-job screen, each through MainActivity.initFragment with true. init wires both buttons
 * to this fragment's onClick once the view exists.
 */
package com.pelnebex.pockupation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnebex.pockupation.MainActivity;
import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.util.Logg;

@SuppressWarnings({"UnusedDeclaration"})
public class FindOrOfferFragment extends BaseFragment implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logg.v(TAG, "onCreateView");
		// Inflates straight into the container, with no base template, and sets the title before
		// returning.
		View v = inflater.inflate(R.layout.fragment_find_or_offer, container, false);
		setTitle(R.string.fragment_title_find_or_offer);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		tracker.sendView(getClass().getSimpleName());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		init(view);
	}

	private void init(View v) {
		v.findViewById(R.id.button_offer).setOnClickListener(this);
		v.findViewById(R.id.button_find).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Other view ids are ignored.
			case R.id.button_offer:
				((MainActivity) getActivity()).initFragment(Constants.FRAGMENT_ID_OFFER_JOB, true);
				break;
			case R.id.button_find:
				((MainActivity) getActivity()).initFragment(Constants.FRAGMENT_ID_FIND_JOB, true);
				break;
		}
	}
}
