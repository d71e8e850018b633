/*
 * Login tests fill the login screen, tap login and wait for the outcome. On success the activity
 * finishes with RESULT_OK and the current installation's channels in the backend become just the
 * user's own channel. A wrong password shows the error dialog and leaves the screen open.
 * backendChannels reads the installation back through the REST API, so the tests check what was
 * saved rather than local state.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.pelnebex.pockupation.activity.LoginActivity;
import com.pelnebex.pockupation.util.UsernameUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class LoginActivityTest extends AppTestCase {

    /**
     * Ends any session first, so each call starts logged out. It returns right after the click;
     * callers wait for the result.
     */
    private LoginActivity logIn(String username, String password) throws Exception {
        ParseUser.logOut();
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_box_username)).setText(username);
        ((EditText) activity.findViewById(R.id.login_box_password)).setText(password);
        activity.findViewById(R.id.login_button_login).performClick();
        return activity;
    }

    @Test
    public void logInSubscribesToTheUsersOwnChannelOnly() throws Exception {
        String first = newUser("First").getUsername();
        String second = newUser("Second").getUsername();

        final LoginActivity activity = logIn(first, PASSWORD);
        waitFor("login", () -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        final String firstChannel = "username-channel-" + UsernameUtil.sanitizeUsername(first);
        waitFor("subscription", () -> backendChannels().equals("[\"" + firstChannel + "\"]"));

        // The second login must replace the first user's channel, not add to it: the whole list
        // must equal the second channel alone.
        final LoginActivity again = logIn(second, PASSWORD);
        waitFor("second login", () -> again.isFinishing());
        final String secondChannel = "username-channel-" + UsernameUtil.sanitizeUsername(second);
        waitFor("replaced subscription", () -> backendChannels().equals("[\"" + secondChannel + "\"]"));
    }

    @Test
    public void wrongPasswordShowsTheErrorDialog() throws Exception {
        String name = newUser("Wrong").getUsername();
        final LoginActivity activity = logIn(name, "not-the-password");
        // The progress dialog shown while the request runs is skipped until the error dialog
        // replaces it.
        waitFor("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertTrue(!activity.isFinishing());
        assertEquals(activity.getString(R.string.login_could_not_log_in),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * Queries installations by installationId, with the where clause JSON URL-encoded, and returns
     * the raw text of the first channels array. It starts just past the 11 characters of
     * "channels": and runs through the first ']'. For example, "channels":["a"] gives ["a"], and
     * an answer with no channels gives "". Callers compare this text exactly.
     */
    private static String backendChannels() throws Exception {
        String id = ParseInstallation.getCurrentInstallation().getInstallationId();
        String answer = Backend.get("/parse/installations?where="
                + java.net.URLEncoder.encode("{\"installationId\":\"" + id + "\"}", "UTF-8"));
        int at = answer.indexOf("\"channels\":");
        return at < 0 ? "" : answer.substring(at + 11, answer.indexOf(']', at) + 1);
    }
}
