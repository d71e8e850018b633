/*
 * Shows an about page inside the shared base template, where tappable texts, logos and buttons
 * open web pages, an email composer, or an HtmlActivity screen for the terms or the privacy
 * policy. onCreateView inflates the about layout into the template's content area. onViewCreated
 * registers this fragment as the click listener for each such view and switches the page to its
 * content state, and onClick maps each view id to its target. A text link and a logo for the same
 * organisation share one case, so both open the same URL.
 */
package com.pelnebex.pockupation.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.activity.HtmlActivity;
import com.pelnebex.pockupation.util.Logg;

public class AboutFragment extends BaseFragment implements View.OnClickListener{

	private final String TAG = getClass().getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logg.v(TAG, "---- onCreateView ----");
		// Tell base fragment to create View for the page
        View v = super.onCreateView(inflater, container, savedInstanceState);

		// Passing attachToRoot as true nests the about content inside the template, whose animator
		// decides what is visible.
		inflater.inflate(R.layout.fragment_about, (ViewGroup)v.findViewById(R.id.layout_content_template), true);

		return v;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews needs getView, which is available once onCreateView has returned; showContent
        // then switches the template from its progress state to the content.
        initViews();
        showContent();
    }

    private void initViews() {
	    View v = getView().findViewById(R.id.about_web_pockupation);
	    v.setOnClickListener(this);

	    getView().findViewById(R.id.about_email_pockupation).setOnClickListener(this);

        getView().findViewById(R.id.about_web_apg).setOnClickListener(this);
        getView().findViewById(R.id.about_logo_apg).setOnClickListener(this);

        getView().findViewById(R.id.about_web_barclays).setOnClickListener(this);
        getView().findViewById(R.id.about_logo_barclays).setOnClickListener(this);

	    getView().findViewById(R.id.about_web_fuerte).setOnClickListener(this);
	    getView().findViewById(R.id.about_logo_fuerte).setOnClickListener(this);
	    getView().findViewById(R.id.about_email_fuerte).setOnClickListener(this);

	    getView().findViewById(R.id.about_button_privacy).setOnClickListener(this);
	    getView().findViewById(R.id.about_button_terms).setOnClickListener(this);

        // set title in ActionBar
        setTitle(R.string.fragment_title_about);
    }

	@Override
	public void onClick(View v) {
		// Ids not registered in initViews fall to the default case and do nothing.
		switch(v.getId()) {
            case R.id.about_web_pockupation:
                launchUrl(getString(R.string.about_web_pockupation_url));
                break;
            case R.id.about_email_pockupation:
                launchEmail(getString(R.string.about_email_pockupation));
                break;
            case R.id.about_web_apg:
            case R.id.about_logo_apg:
                launchUrl(getString(R.string.about_web_afg_url));
                break;
            case R.id.about_web_barclays:
            case R.id.about_logo_barclays:
                launchUrl(getString(R.string.about_barclays_web_url));
                break;
	        case R.id.about_web_fuerte:
	        case R.id.about_logo_fuerte:
		        launchUrl(getString(R.string.about_fuerte_web_url));
		        break;
	        case R.id.about_email_fuerte:
		        launchEmail(getString(R.string.about_fuerte_email));
		        break;
	        case R.id.about_button_privacy:
		        showPrivacy();
		        break;
	        case R.id.about_button_terms:
		        showTerms();
		        break;
            default: break;
        }
	}

    private void showTerms() {
        Intent intent = new Intent(getActivity(), HtmlActivity.class);
        // Passes a full asset URL under KEY_FILENAME, not a bare file name.
        intent.putExtra(HtmlActivity.KEY_FILENAME, HtmlActivity.TERMS_AND_CONDITIONS_FILE);
        intent.putExtra(HtmlActivity.KEY_TITLE, getString(R.string.activity_terms));
        startActivity(intent);
    }

    private void showPrivacy() {
        Intent intent = new Intent(getActivity(), HtmlActivity.class);
        intent.putExtra(HtmlActivity.KEY_FILENAME, HtmlActivity.PRIVACY_POLICY_FILE);
        intent.putExtra(HtmlActivity.KEY_TITLE, getString(R.string.activity_privacy));
        startActivity(intent);
    }

    private void launchUrl(String url) {
        // The URL comes from a string resource and is parsed as is, and the system picks the app
        // that views it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    private void launchEmail(String address) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email. EXTRA_EMAIL takes
        // an array even for a single recipient.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        // A null title lets the chooser show its default heading.
        startActivity(Intent.createChooser(i, null));
    }
}
