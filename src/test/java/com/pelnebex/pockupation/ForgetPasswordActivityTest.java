/*
 * Tests of the password reset screen reach it the way a user does, from the forget button on the
 * login screen. send types the address and taps send, leaving the activity to its request. On
 * success the screen finishes, shows the sent toast, and the backend mail log records a message to
 * the user's address. A malformed address or an unknown one keeps the screen open.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.parse.ParseUser;
import com.pelnebex.pockupation.activity.ForgetPasswordActivity;
import com.pelnebex.pockupation.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ForgetPasswordActivityTest extends AppTestCase {

    /** Opened from the login screen, as a user gets there. */
    private static ForgetPasswordActivity send(String email) {
        // The session is ended first, so LoginActivity starts logged out. ForgetPasswordActivity
        // is then built from the intent the forget button started.
        ParseUser.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button_forget).performClick();
        ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) a.findViewById(R.id.forget_password_email)).setText(email);
        a.findViewById(R.id.forget_password_button_send).performClick();
        return a;
    }

    @Test
    public void resetMailGoesToTheUsersAddress() throws Exception {
        String email = newUser("Forgetful").getEmail();
        // The address is padded with spaces, yet the mail log must show the bare address, so the
        // input is trimmed before it is sent.
        ForgetPasswordActivity a = send(" " + email + " ");
        waitFor("reset requested", a::isFinishing);
        assertEquals(a.getString(R.string.forget_password_sent), ShadowToast.getTextOfLatestToast());
        waitFor("mail", () -> Backend.log("mail.log").contains("\"to\":\"" + email + "\""));
    }

    /** A malformed address is refused at once; an unknown one shows the error dialog. */
    @Test
    public void wrongAddressesKeepTheScreenOpen() throws Exception {
        // The check runs straight after the click, with no waiting, and no dialog may appear: the
        // address is refused before any request.
        ForgetPasswordActivity malformed = send("nobody@example");
        assertEquals(malformed.getString(R.string.forget_password_invalid_email), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(malformed.isFinishing());

        // A unique local part means no user has this address. The wait skips the progress dialog
        // until the error dialog takes its place.
        ForgetPasswordActivity unknown = send(unique("nobody") + "@example.com");
        waitFor("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(unknown.getString(R.string.forget_password_error), shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        assertFalse(unknown.isFinishing());
    }
}
