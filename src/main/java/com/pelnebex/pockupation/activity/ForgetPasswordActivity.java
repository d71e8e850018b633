/*
 * The send button leads to sendReset, which checks the trimmed address with MCDEmailHelper before
 * any network call. It then shows the progress dialog and waits for Parse's callback. The callback
 * first checks that the activity still exists, then either toasts and finishes or shows the error
 * dialog.
 */
package com.pelnebex.pockupation.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.util.Logg;
import com.pelnebex.pockupation.util.MCDEmailHelper;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

/**
 * Asks Parse to mail a password reset link to the entered address. Finishes once the mail is
 * requested; on failure it stays open so the user can retry.
 */
public class ForgetPasswordActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        setTitle(R.string.forget_password_title);

        findViewById(R.id.forget_password_button_send).setOnClickListener(this);
    }

    private String getEmailText() {
        EditText et = (EditText) findViewById(R.id.forget_password_email);
        return et.getText().toString().trim();
    }

    /**
     * The message is the text of Parse's exception; OK only dismisses the dialog.
     */
    private void showErrorDialog(String message) {
        new AlertDialog.Builder(this).setTitle(R.string.forget_password_error)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create()
                .show();
    }

    private void sendReset() {
        String email = getEmailText();
        // An empty field also fails here, because checkEmail returns false for the empty string.
        if (!MCDEmailHelper.checkEmail(email)) {
            Toast.makeText(this, R.string.forget_password_invalid_email, Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressDialog();
        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            @Override
            public void done(ParseException e) {
                // If the activity was destroyed while the request ran, nothing on screen is
                // touched.
                if (isActivityDestroyed()) {
                    return;
                }
                hideProgressDialog();
                if (e == null) {
                    Logg.i(TAG, "password reset requested");
                    // The application context keeps the toast independent of this activity, which
                    // finishes on the next line.
                    Toast.makeText(getApplicationContext(), R.string.forget_password_sent, Toast.LENGTH_LONG)
                            .show();
                    finish();
                } else {
                    Logg.w(TAG, "password reset fail code = " + e.getCode());
                    // The activity stays open with the entered address, so sending again retries.
                    showErrorDialog(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Logg.v(TAG, "---- onClick ----");

        // The send button is the only view given this listener.
        switch (v.getId()) {
            case R.id.forget_password_button_send:
                sendReset();
                break;
        }
    }
}
