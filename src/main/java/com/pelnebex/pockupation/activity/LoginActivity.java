/*
 * Signs a user in through Parse, or sends them to sign-up or password recovery, and finishes with
 * RESULT_OK once a user is logged in. initViews closes the screen at once if a Parse user is
 * already current; otherwise it wires the three buttons to onClick. Login runs in the background
 * behind a progress dialog; success subscribes the user to push and finishes, while failure shows
 * an error dialog. Sign-up goes through EditProfileActivity for a result, and when it returns OK
 * the current user gets the same push subscription.
 */
package com.pelnebex.pockupation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.util.Logg;
import com.pelnebex.pockupation.util.UsernameUtil;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.ParseUser;

public class LoginActivity extends BasicActivity implements View.OnClickListener{
    
    private final String TAG = getClass().getSimpleName();
    
    /**
     * Request code for the sign-up screen, matched in onActivityResult.
     */
    public static final int REQUEST_SIGN_UP = 1001;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        setTitle(R.string.activity_login);
        
        initViews();
    }
    
    private void initViews() {
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            // if user already logged, just close this activity
            Toast.makeText(this, R.string.already_logged, Toast.LENGTH_SHORT).show();
            // No result is set on this path, so the caller receives RESULT_CANCELED, the default.
            finish();
        } else {
            View v;
            v = findViewById(R.id.login_button_login);
            v.setOnClickListener(this);
            v = findViewById(R.id.login_button_register);
            v.setOnClickListener(this);
            v = findViewById(R.id.login_button_forget);
            v.setOnClickListener(this);
        }
        
        
    }
    
    /**
     * Read from the field at call time without trimming, so the text goes to Parse exactly as
     * typed.
     */
    private String getUserNameText(){
        EditText et = (EditText) findViewById(R.id.login_box_username);
        return et.getText().toString();
    }
    
    private String getPasswordText(){
        EditText et = (EditText) findViewById(R.id.login_box_password);
        return et.getText().toString();
    }
    
    private void showLoginErrorDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.login_could_not_log_in)
                .setIcon(R.drawable.pok_icon)
                .setPositiveButton(R.string.ok, null).create()
                .show();
    }
    
    private void login() {
        showProgressDialog();
        
        // The callback runs after the background login; the dialog is hidden first so it closes on
        // both success and failure.
        ParseUser.logInInBackground(getUserNameText(), getPasswordText(), new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                hideProgressDialog();
                if (e == null) {
                    Logg.i(TAG, "log in success");
                    Toast.makeText(getApplicationContext(), "Logged in", Toast.LENGTH_SHORT)
                            .show();
                    // The subscription is started before finish so push targets the user who just
                    // logged in.
                    registerPushNotifications(user);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    Logg.w(TAG, "log in fail code = " + e.getCode());
                    showLoginErrorDialog();
                }
            }
        });
    }
    
    /**
     * The existing subscription is cleared before subscribing, so the app is subscribed to the
     * current user's channel, PUSH_CHANNEL_PREFIX_USER followed by the sanitized username.
     */
    private void registerPushNotifications(ParseUser user) {
        clearPushSubscription();
        
        ParsePush.subscribeInBackground(
                PUSH_CHANNEL_PREFIX_USER
                        + UsernameUtil.sanitizeUsername(user.getUsername()));
    }
    
    private void register() {
        Intent intent = new Intent(this, EditProfileActivity.class);
        startActivityForResult(intent, REQUEST_SIGN_UP);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes or a cancelled sign-up leave this screen open.
        if (requestCode == REQUEST_SIGN_UP && resultCode == Activity.RESULT_OK) {
            if (ParseUser.getCurrentUser() != null) {
                registerPushNotifications(ParseUser.getCurrentUser());
            } else {
                Logg.e(TAG, "user should not be null here");
            }
            setResult(Activity.RESULT_OK);
            finish();
        }

    }
    
    @Override
    public void onClick(View v) {
        Logg.v(TAG, "---- onClick ----");
        
        switch(v.getId()){
        case R.id.login_button_login:
            Logg.d(TAG, "clicked Login");
            login();
            break;
        
        case R.id.login_button_register:
            Logg.d(TAG, "clicked Register");
            register();
            break;
            
        case R.id.login_button_forget:
            // Password recovery is started without a result, so this screen stays underneath it.
            startActivity(new Intent(this, ForgetPasswordActivity.class));
            break;
        
        
        }
    }
    
    
}
