/*
 * Shows a local HTML page in a WebView, using the title and URL the launching intent passes under
 * KEY_TITLE and KEY_FILENAME. The constants give asset URLs for the terms and privacy pages.
 */
package com.pelnebex.pockupation.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelnebex.pockupation.R;

public class HtmlActivity extends BasicActivity {

	private final String TAG = getClass().getSimpleName();
	
	public static final String BASE_URL = "file:///android_asset/";
	
	public static final String TERMS_AND_CONDITIONS_FILE = BASE_URL + "terms.html";
	public static final String PRIVACY_POLICY_FILE = BASE_URL + "privacy.html";
	
	public static final String KEY_TITLE = "title";
	public static final String KEY_FILENAME = "filename";
	
	private String mFileName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);
		setTitle(getIntent().getStringExtra(KEY_TITLE));
		// The value is loaded as a full URL, such as TERMS_AND_CONDITIONS_FILE, not as a bare file
		// name.
		mFileName = getIntent().getStringExtra(KEY_FILENAME);
		
		initViews();
	}
	
	
	private void initViews(){
		WebView wv = (WebView) findViewById(R.id.html_root);
		wv.loadUrl(mFileName);
	}
	
	

}
