/*
 * Lets the user edit their profile, or create an account when no Parse session exists. With a
 * session, loadData finds the PCUser row that points at the current ParseUser and keeps it in
 * mUserData and mDob, and fillData shows it. On submit, checkFormForValidity runs first. If it
 * passes, signUp creates the account before calling saveData, or saveData runs directly. saveData
 * saves the PCUser, then the ParseUser, then the photo, one after another. Picked photos go
 * through processUserPhoto, and the chosen location is kept as the tag of userLocationButton.
 */
package com.pelnebex.pockupation.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.controller.PCJobDataFiller;
import com.pelnebex.pockupation.data.PCParseKeys;
import com.pelnebex.pockupation.data.PCUser;
import com.pelnebex.pockupation.picker.DatePickerFragment;
import com.pelnebex.pockupation.util.Logg;
import com.pelnebex.pockupation.util.MCDEmailHelper;
import com.pelnebex.pockupation.view.PCEditText;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditProfileActivity extends BasicActivity implements View.OnClickListener{
	
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Request codes that tell onActivityResult which launched activity is answering.
	 */
	private static final int ACTION_GET_PHOTO = 4434;
	private static final int REQUEST_USER_LOCATION = 4433;
	
	private static final int MIN_PASSWORD_LENGTH = 6;
	private static final int MIN_NAME_LENGTH = 3;
	/**
	 * Target length in pixels of the photo's shorter side; processUserPhoto then crops the photo
	 * to a square of this side.
	 */
	private static final int PROFILE_PHOTO_DIMENSION = 500;
	
	/**
	 * PCUser record being edited. It is set by loadData, or by signUp for a new account, and
	 * saveData does nothing while it is null.
	 */
	private PCUser mUserData;
	
	private EditText mUserName;
	private ImageView mPhoto;
	private PCEditText userLocation;
	/**
	 * The tag of this view holds the selected Location. saveData reads it, and the click listener
	 * sends it to LocationActivity.
	 */
	private View userLocationButton;
	/**
	 * File the camera app writes to. It is set in openImageIntent and read when a camera result
	 * comes back.
	 */
	private Uri mOutputFileUri;
	
	
	/**
	 * Date of birth as year, one-based month and day, all 0 until loaded or picked.
	 */
	private int[] mDob = new int[3];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_template);
        
        // The form goes inside the template's content container, and layout_root switches between
        // progress, content and empty views.
        ViewGroup content = (ViewGroup) findViewById(R.id.layout_content_template);
		LayoutInflater.from(this).inflate(R.layout.activity_edit_profile, content, true);
		
		setTitle(R.string.activity_edit_profile);
		
		// initViews must run before loadData, because fillData uses userLocation and
		// userLocationButton.
		initViews();
		loadData();
	}
	
	private void deliverLocation(Location location, String description) {
		Logg.v(TAG, "delivered location to fragment");
		  // -999 is the default given to getDouble when a coordinate key is missing, so only
		  // coordinates above it are kept. Otherwise the earlier tag stays.
		  if(location!=null && location.getLatitude() >-999 && location.getLongitude() >-999){
		   Logg.v(TAG,"setting to tag: lat:" + location.getLatitude() + " lon:" + location.getLongitude());
		    userLocationButton.setTag(location);
		  }
		  // A null or empty description leaves the current text in place.
		  if(description!=null && description.length()>0){
		   userLocation.setText(description);
		  }
		 
		 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		Logg.v(TAG, "---- onActivityResult ----");
		super.onActivityResult(requestCode, resultCode, intent);
		// check which request we are responding to
		switch(requestCode){
		case REQUEST_USER_LOCATION:
			// make sure the request was successful
			if (resultCode == RESULT_OK) {
				Logg.i(TAG, "Location successful");
				Bundle extras = intent.getExtras();
				if(extras!=null){
					double lat = extras.getDouble(LocationActivity.KEY_LOCATION_LAT,-999);
					double lon = extras.getDouble(LocationActivity.KEY_LOCATION_LON,-999);
					String desc = extras.getString(LocationActivity.KEY_LOCATION_DESCRIPTION);
					// Both coordinates must be present. If either is missing, nothing is
					// delivered, including the description.
					if(lat >-999 && lon>-999){
						Location location = new Location("l");
						location.setLatitude(lat);
						location.setLongitude(lon);
						deliverLocation(location, desc);
					}
				}
			} else {
				Logg.i(TAG, "Not logged in");
			}
			break;
		case ACTION_GET_PHOTO:
			// A cancelled chooser keeps the current photo.
			if (resultCode != RESULT_OK) {
				break;
			}
			boolean isCamera;
			// A result with no intent is treated as a camera capture, so the image is read from
			// mOutputFileUri.
			if (intent == null) {
				isCamera = true;
			} else {
				String action = intent.getAction();
				// An intent with no action is taken as the gallery's ACTION_GET_CONTENT result,
				// whose data holds the image URI.
				if (action == null) {
					isCamera = false;
				} else {
					isCamera = action
							.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				}
			}
			
			Uri selectedImageUri;

			if (isCamera) {
				selectedImageUri = mOutputFileUri;
			} else {
				selectedImageUri = intent == null ? null : intent.getData();
			}
			if(selectedImageUri!=null){
				Bitmap selectedImage = processUserPhoto(selectedImageUri);
				updateUserPhoto(selectedImage);
			}
			break;
		}
		
	}
	
	/**
	 * Children of layout_root: index 0 is progress, 1 is content and 2 is the empty/error view.
	 */
	private void showProgress(){
		ViewAnimator va = (ViewAnimator) findViewById(R.id.layout_root);
		va.setDisplayedChild(0);
	}
	
	private void showContent(){
		ViewAnimator va = (ViewAnimator) findViewById(R.id.layout_root);
		va.setDisplayedChild(1);
	}
	
	private void showEmpty(){
		ViewAnimator va = (ViewAnimator) findViewById(R.id.layout_root);
		if(va != null){
			va.setDisplayedChild(2);
		}
	}
	
	private void initViews(){
		View dobText = findViewById(R.id.edit_profile_dob);
		dobText.setOnClickListener(this);

		mUserName = (EditText) findViewById(R.id.edit_profile_name);
		
		mPhoto = (ImageView) findViewById(R.id.edit_profile_profile_image);
		mPhoto.setOnClickListener(this);
		
		userLocation = (PCEditText) findViewById(R.id.offer_a_job_location_description);
		userLocationButton = findViewById(R.id.offer_a_job_location_button);
		userLocationButton.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// When a location is already set, LocationActivity opens on it with the current
				// description. Otherwise it opens with no extras.
				Intent launchActivity = new Intent(EditProfileActivity.this, LocationActivity.class);
				Location locationFromTag = (Location) v.getTag();
				if(locationFromTag!=null){
					 Bundle currentPosition = new Bundle();
					 currentPosition.putDouble(LocationActivity.KEY_LOCATION_LAT,locationFromTag.getLatitude());
					 currentPosition.putDouble(LocationActivity.KEY_LOCATION_LON, locationFromTag.getLongitude());
					 currentPosition.putString(LocationActivity.KEY_LOCATION_DESCRIPTION, userLocation.getText().toString());
					 launchActivity.putExtras(currentPosition);
					 EditProfileActivity.this.startActivityForResult(launchActivity, REQUEST_USER_LOCATION);
				}else{
					EditProfileActivity.this.startActivityForResult(launchActivity, REQUEST_USER_LOCATION);
				}
			}
			
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
 		getMenuInflater().inflate(R.menu.submit_form, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only when submit passes validation; failed validation and any other item
		// return false.
		boolean validAction = false;
		switch(item.getItemId()){
			case R.id.action_submit:
	        	Logg.d(TAG, "clicked save");
	        	List<String> errorList = checkFormForValidity();
	        	// All errors are joined, separated by blank lines, into one dialog message.
	        	if(errorList.size()>0){
	        		String errors = "";
	        		for(String e : errorList){
	        			errors += e + "\n\n";
	        		}
	        		new AlertDialog.Builder(EditProfileActivity.this)
	        		.setTitle(R.string.edit_profile_error_title)
	        		.setIcon(R.drawable.pok_icon)
	        	    .setMessage(errors)
	        	    .setPositiveButton(R.string.ok, null)
	        	    .show();
	        	}else{
	        		showProgressDialog();
	        		// No current user means sign-up mode, the same test loadData uses.
	        		if(ParseUser.getCurrentUser()==null){
	        			signUp();
	        		}else{
	        			saveData();
	        		}
	        		validAction = true;
	        	}
	        	break;
		}
		return validAction;
	}
	
	private void loadData(){
		ParseUser pu = ParseUser.getCurrentUser();
		// Without a session, the empty form is shown titled as sign-up and nothing is loaded.
		if(pu!=null){
			showProgress();
			ParseQuery<PCUser> query = ParseQuery.getQuery(PCUser.class);
			query.whereEqualTo(PCParseKeys.USER_USER, pu);
			query.findInBackground(new FindCallback<PCUser>() {
				@Override
				public void done(List<PCUser> objects, ParseException e) {
					// The query can finish after the activity is destroyed, in which case no views
					// are touched.
					if(!isActivityDestroyed()){
						if(e==null){
							Logg.i(TAG, "loading success");
							// The first PCUser row pointing at the current user is the one edited.
							// With none (e.g. its save failed after sign-up) a new one is made.
							if (objects.size() > 0) {
								mUserData = objects.get(0);
							} else {
								mUserData = new PCUser();
								mUserData.setUser(pu);
							}
							// mDob is filled before fillData so that updateDobView shows the
							// stored date.
							mDob[0] = mUserData.getDobYear();
							mDob[1] = mUserData.getDobMonth();
							mDob[2] = mUserData.getDobDay();
							fillData();
							showContent();
						}else{
							Logg.w(TAG, "Load error, code = " + e.getCode());
							showEmpty();
						}
					}
				}
			});
		}else{
			setTitle(R.string.activity_sign_up);
			showContent();
		}
	}
	
	private void fillData(){
		TextView tv = (TextView) findViewById(R.id.edit_profile_name);
		tv.setText(mUserData.getName());

		tv = (TextView) findViewById(R.id.edit_profile_email);
		// The email comes from the ParseUser, not from the PCUser record.
		tv.setText(ParseUser.getCurrentUser().getEmail());
		
		userLocation.setText(mUserData.getLocationDescription());
		
		updateDobView();
		
		// The stored location may be null. The location button then launches LocationActivity
		// without extras.
		userLocationButton.setTag(mUserData.getLocation());
		
		ImageView photo = (ImageView) findViewById(R.id.edit_profile_profile_image);
		PCJobDataFiller.loadProfilePhoto(mUserData, photo);
	}
	
	private void updateDobView(){
		TextView tv = (TextView) findViewById(R.id.edit_profile_dob);
		// Shown as day/month/year; for example, mDob {1990, 4, 7} gives "7/4/1990", and an unset
		// date shows "0/0/0".
		tv.setText(mDob[2] + "/" + mDob[1] + "/" + mDob[0]);
	}
	
	private void showDateDialog(){
		DatePickerFragment newFragment = new DatePickerFragment();
		
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// The earliest selectable date is today's month and day in the year 1900.
		c.set(Calendar.YEAR,1900);
		
		newFragment.setMinDate(c.getTimeInMillis());
		
		newFragment.setDatePickerListener(new DatePickerFragment.DatePickerListener() {
			
			@Override
			public void onDateSet(int year, int month, int day) {
				mDob[0] = year;
				// Stored as month + 1, so a picked month of 0 is saved as 1.
				mDob[1] = month + 1;
				mDob[2] = day;
				
				updateDobView();
			}

		});
		
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}
	
	private void signUp(){
		final ParseUser user = new ParseUser();
		mUserData = new PCUser();
		
		TextView tv = (TextView) findViewById(R.id.edit_profile_email);
		// The email doubles as the username, so a taken email comes back as USERNAME_TAKEN in
		// handleParseError.
		user.setUsername(tv.getText().toString());
		user.setEmail(tv.getText().toString());
		
		tv = (TextView) findViewById(R.id.edit_profile_password1);
		user.setPassword(tv.getText().toString());

		user.signUpInBackground(new SignUpCallback() {
			
			@Override
			public void done(ParseException e) {
				if(e==null){
					Logg.i(TAG, "registration success");
					// The new PCUser is linked only once sign-up succeeds; saveData then reads the
					// new session's user.
					mUserData.setUser(user);
					saveData();
				}else{
					Logg.w(TAG, "registration fail, code = " + e.getCode());
					// On failure, mUserData stays an unsaved, unlinked PCUser and the form remains
					// open.
					handleParseError(e.getCode());
					hideProgressDialog();
				}
				
			}
		});
		
		
	}
	
	private void handleParseError(int code){
		switch(code){
		case ParseException.USERNAME_TAKEN:
			Toast.makeText(getApplicationContext(), R.string.edit_profile_error_username_taken, Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(getApplicationContext(), R.string.edit_profile_error_generic, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	private void updateUserPhoto(Bitmap bitmap){
		ImageView photo = (ImageView) findViewById(R.id.edit_profile_profile_image);
		photo.setImageBitmap(bitmap);
	}
	
	/**
	 * To create the photo picker with camera.
	 */
	private void openImageIntent() {

	    // Determine Uri of camera image to save.
	    File root = getExternalFilesDir(null);
	    
	    // Stays null when the external files directory is unavailable, and then only the gallery
	    // is offered.
	    ArrayList<Intent> cameraIntents = null;
	    
	    if (root != null) {
	    	// Every capture reuses the same file name, so each new camera photo overwrites the
	    	// last.
	    	File file = new File(root, "temp.jpg");
	    	mOutputFileUri = Uri.fromFile(file);

	        cameraIntents = new ArrayList<Intent>();
	        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        final PackageManager packageManager = getPackageManager();
	        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
	        // One explicit intent is built for each camera app, and each one carries EXTRA_OUTPUT
	        // so the app writes the full image to the file.
	        for(ResolveInfo res : listCam) {
	            final String packageName = res.activityInfo.packageName;
	            final Intent intent = new Intent(captureIntent);
	            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
	            intent.setPackage(packageName);
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);

	            cameraIntents.add(intent);
	        }
	    }

	    final Intent galleryIntent = new Intent();
	    galleryIntent.setType("image/*");
	    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

	    // The gallery is the chooser's main intent, and the camera intents are added as extra
	    // initial entries.
	    final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.edit_profile_get_photo));
	    if(cameraIntents!=null){
	    	chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
	    }

	    startActivityForResult(chooserIntent, ACTION_GET_PHOTO);
	}
	
	/**
	 * Decodes the image at a reduced sample size, scales it so its shorter side is
	 * PROFILE_PHOTO_DIMENSION and centre-crops it to a square. It then rotates it by its EXIF
	 * orientation. Returns null if the URI cannot be opened. The stream is opened three times
	 * because each decode or EXIF read consumes it.
	 */
	private Bitmap processUserPhoto(Uri selectedImage){
		Logg.v(TAG, "---- cropUserPhoto ----");
		InputStream imageStream = null;
		try {
			Logg.d(TAG, "content resolver =" + getContentResolver());
			Logg.d(TAG, "selected image uri =" + selectedImage);
			imageStream = getContentResolver().openInputStream(selectedImage);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only pass fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeStream(imageStream, new Rect(-1, -1, -1, -1), options);
		double scale;
		// Scale is the shorter side divided by the target. For example, a 2000x3000 image gives
		// 4.0.
		if(options.outWidth < options.outHeight){
			scale = (double)options.outWidth / PROFILE_PHOTO_DIMENSION;
		}else{
			scale = (double)options.outHeight / PROFILE_PHOTO_DIMENSION;
		}
		
		Logg.d(TAG, "scale = " + scale);
		// largest power of two below the scale
		options.inSampleSize = 1;
		int inSampleSize = 1;
		// Tracing 4.0: sizes 1 and 2 are kept and the loop stops at 4, so the image decodes at
		// half size, 1000x1500. A scale of 1 or less keeps size 1.
		while(scale > inSampleSize){
			options.inSampleSize = inSampleSize;
			inSampleSize *= 2;
		}
		
		try {
			imageStream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		Logg.d(TAG, "decoding in sample size = " + options.inSampleSize);
		try {
			// The first decode consumed the stream, so it is reopened for the pixel decode.
			imageStream = getContentResolver().openInputStream(selectedImage);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(imageStream, new Rect(-1, -1, -1, -1), options);
		try {
			imageStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		double reversedScale;
		// outWidth and outHeight now hold the sampled size. For 1000x1500 this gives 500/1000 =
		// 0.5 and a 500x750 bitmap.
		if(options.outWidth < options.outHeight){
			reversedScale = PROFILE_PHOTO_DIMENSION / (double)options.outWidth;
		}else{
			reversedScale = PROFILE_PHOTO_DIMENSION / (double)options.outHeight;
		}
		Logg.d(TAG, "reversedScale = " + reversedScale);
		Logg.d(TAG, "out width = " + options.outWidth);
		Logg.d(TAG, "out height = " + options.outHeight);
		
		
		int scaledWidth = (int)(options.outWidth * reversedScale);
		int scaledHeight = (int)(options.outHeight * reversedScale);
		
		Logg.d(TAG, "scaled width = " + scaledWidth);
		Logg.d(TAG, "scaled height = " + scaledHeight);
		
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
		// At the same size (a shorter side of exactly PROFILE_PHOTO_DIMENSION) the source itself
		// comes back, and so does an uncropped square below: each is recycled only when replaced.
		if(resizedBitmap != bitmap){
			bitmap.recycle();
		}
		
		//crop to square
		int x = 0;
		int y = 0;
		int width = 0;
		int height = 0;
		// Centre crop along the longer side. For 500x750, width = height = 500 and y = (750 - 500)
		// / 2 = 125.
		if(scaledWidth < scaledHeight){
			width = scaledWidth;
			height = scaledWidth;
			y = (scaledHeight - scaledWidth) / 2;
		}else{
			width = scaledHeight;
			height = scaledHeight;
			x = (scaledWidth - scaledHeight) / 2;
		}
		Logg.d(TAG, "x = " + x);
		Logg.d(TAG, "y = " + y);
		Logg.d(TAG, "width = " + width);
		Logg.d(TAG, "height = " + height);
		Bitmap cropped = Bitmap.createBitmap(resizedBitmap, x, y, width, height);
		if(cropped != resizedBitmap){
			resizedBitmap.recycle();
		}
		
		//fix rotation, read through the content resolver, as a gallery's content URI has no file path
		int rotate = 0;
		try{
			imageStream = getContentResolver().openInputStream(selectedImage);
			ExifInterface exif = new ExifInterface(imageStream);
			imageStream.close();
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 
					ExifInterface.ORIENTATION_NORMAL);
			
			// Orientation values other than these three, such as mirrored ones, leave rotate at 0.
			switch (orientation) {
			    case ExifInterface.ORIENTATION_ROTATE_270:
			        rotate = 270;
			        break;
			    case ExifInterface.ORIENTATION_ROTATE_180:
			        rotate = 180;
			        break;
			    case ExifInterface.ORIENTATION_ROTATE_90:
			        rotate = 90;
			        break;
			}
		    if(rotate!=0){
		    	Matrix matrix = new Matrix();
		    	matrix.postRotate(rotate);
		    	cropped = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(), cropped.getHeight(), matrix, true);
		    }
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
		
		return cropped;
	}
	
	private void saveData(){
		if(mUserData!=null){
			mUserData.setDobYear(mDob[0]);
			mUserData.setDobMonth(mDob[1]);
			mUserData.setDobDay(mDob[2]);
			
			
			// The form values are copied into mUserData before anything is saved, and a null
			// location tag is passed through as is.
			mUserData.setLocationDescription(userLocation.getText().toString());
			mUserData.setLocation((Location) userLocationButton.getTag());		
			
			final ParseUser user = ParseUser.getCurrentUser();
			
			mUserData.setName(mUserName.getText().toString());
			
			final ParseFile photoFile;
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			
			mPhoto = (ImageView) findViewById(R.id.edit_profile_profile_image);
			
			// Only a bitmap drawable is encoded, as a quality-100 JPEG. Otherwise photoFile is
			// null and no new photo is set.
			if(mPhoto.getDrawable() instanceof BitmapDrawable){
				Bitmap bitmap = ((BitmapDrawable)mPhoto.getDrawable()).getBitmap();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] image = stream.toByteArray();
				photoFile = new ParseFile("photo.jpg", image);
				mUserData.setProfilePhoto(photoFile);
			}else{
				photoFile = null;
			}
			
			mUserData.saveInBackground(new SaveCallback() {
				
				@Override
				public void done(ParseException e) {
					if(e==null){
						Logg.d(TAG, "Save user data success");
						// Applied only after the profile is saved: a new password saved along with it
						// would end the session that save runs on. Email and password fields are
						// optional in the layout and only applied when present; a blank password
						// keeps the current one.
						TextView tv = (TextView) findViewById(R.id.edit_profile_email);
						if(tv!=null){
							user.setEmail(tv.getText().toString());
						}
						// A blank password field leaves the password unchanged.
						tv = (TextView) findViewById(R.id.edit_profile_password1);
						if(tv!=null && tv.getText().length()>0){
							user.setPassword(tv.getText().toString());
						}
						// The ParseUser points back to the PCUser, mirroring the record's setUser
						// link.
						user.put(PCParseKeys.PARSE_USER_USER, mUserData);
						user.saveInBackground(new SaveCallback() {
							
							@Override
							public void done(ParseException e) {
								if(e==null){
									Logg.d(TAG, "Save parse user success");
									// With no new photo, the activity finishes as soon as the user
									// save succeeds.
									if(photoFile==null){
										hideProgressDialog();
										EditProfileActivity.this.setResult(RESULT_OK);
										EditProfileActivity.this.finish();
										return;
									}
									// The photo file is uploaded last; only its success finishes
									// the activity with RESULT_OK.
									photoFile.saveInBackground(new SaveCallback() {
										
										@Override
										public void done(ParseException e) {
											if(e==null){
												hideProgressDialog();
												Logg.d(TAG, "Photo upload success");
												EditProfileActivity.this.setResult(RESULT_OK);
												EditProfileActivity.this.finish();
											}else{
												// Any failure in the chain hides the dialog and
												// shows the empty view, leaving the activity open.
												hideProgressDialog();
												Logg.w(TAG, "Photo upload error, code = " + e.getCode());
												showEmpty();
											}
										}
									});
								}else{
									hideProgressDialog();
									Logg.w(TAG, "Save parse user error, code = " + e.getCode());
									showEmpty();
								}
							}
						});
						
					}else{
						hideProgressDialog();
						Logg.w(TAG, "Save user data error, code = " + e.getCode());
						showEmpty();
					}
				}
			});
		}
	}
	
	/**
	 * The email format is always checked. Passwords are checked when signing up, or when either
	 * password field is filled in, and must both reach MIN_PASSWORD_LENGTH and match. For example,
	 * "abc" and "abcd" add both password errors. A name shorter than MIN_NAME_LENGTH adds one more
	 * error.
	 */
	private ArrayList<String> checkFormForValidity(){
		ArrayList<String> checkList = new ArrayList<String>();
		
		PCEditText password1 = (PCEditText) findViewById(R.id.edit_profile_password1);
		PCEditText password2 = (PCEditText) findViewById(R.id.edit_profile_password2);
		PCEditText email = (PCEditText) findViewById(R.id.edit_profile_email);
		PCEditText name = (PCEditText) findViewById(R.id.edit_profile_name);
		
		
		if (!MCDEmailHelper.checkEmail(email.getText().toString())) {
			checkList.add(getResources().getString(R.string.edit_profile_error_email));
		}
		
		boolean checkPassword = false;
		
		if(ParseUser.getCurrentUser()==null){
			checkPassword = true;
		}
		
		if(!checkPassword){
			checkPassword = password1.getText().toString().length()>0 || password2.getText().toString().length()>0;
		}
		
		if(checkPassword){
			if(password1.getText().toString().length()<MIN_PASSWORD_LENGTH || password2.getText().toString().length()<MIN_PASSWORD_LENGTH){
				checkList.add(getResources().getString(R.string.edit_profile_error_passwords_length));
			}
			if(!password1.getText().toString().equals(password2.getText().toString())){
				checkList.add(getResources().getString(R.string.edit_profile_error_passwords_do_not_match));
			}
		}
		
		if(name.getText().toString().length()<MIN_NAME_LENGTH){
			checkList.add(getResources().getString(R.string.edit_profile_error_name));
		}
		
		return checkList;
	}

	@Override
	public void onClick(View v) {
		Logg.v(TAG, "---- onClick ----");
		switch(v.getId()){
		case R.id.edit_profile_profile_image:
			Logg.d(TAG, "clicked profile image");
			openImageIntent();
			break;
		case R.id.edit_profile_dob:
			Logg.d(TAG, "clicked dob");
			showDateDialog();
			break;
		}
	}

}
