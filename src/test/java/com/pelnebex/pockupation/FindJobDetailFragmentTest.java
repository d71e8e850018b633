/*
 * Robolectric tests drive the job detail screen inside MainActivity against the backend reached
 * through AppTestCase helpers such as newUser, newJob, waitFor and Backend. open builds a fresh
 * activity, asks it for the detail screen of one job, and waits until the page has loaded. apply
 * taps the apply area and runs the main looper, so that dialogs or started activities can be
 * checked. The tests then read the saved job, the push log and the intents that were started. Each
 * open replaces the activity field, so button and apply always act on the newest activity.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.pelnebex.pockupation.activity.LoginActivity;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.fragment.FindJobDetailFragment;
import com.pelnebex.pockupation.util.UsernameUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class FindJobDetailFragmentTest extends AppTestCase {

    private MainActivity activity;

    /**
     * The wait ends only when three things hold: the fragment in content_frame is a
     * FindJobDetailFragment, its view exists, and layout_root shows child 1. The tests treat child
     * 1 as the loaded page; the second test shows that a job whose poster has no profile row lands
     * on child 2.
     */
    private void open(PCJob job) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.initFragment(Constants.FRAGMENT_ID_FIND_JOB_DETAIL, true, job);
        waitFor("job detail", () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return f instanceof FindJobDetailFragment && f.getView() != null
                    && ((ViewAnimator) f.getView().findViewById(R.id.layout_root)).getDisplayedChild() == 1;
        });
    }

    /**
     * Reads the label of the apply button. The label is the apply text before applying and the
     * email-sent text afterwards.
     */
    private String button() {
        return ((TextView) activity.findViewById(R.id.find_job_detail_button_apply)).getText().toString();
    }

    /**
     * The tap goes to the container rather than to the label view. Idling the main looper runs the
     * posted work, so the confirmation dialog or the next started activity can be seen straight
     * after the click.
     */
    private void apply() {
        activity.findViewById(R.id.find_job_detail_button_apply_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Applying saves the seeker on the job, pushes to the poster's channel, and then offers mail to the poster. */
    @Test
    public void applyNotifiesThePosterThenOffersMail() throws Exception {
        ParseUser poster = newUser("Poster");
        String name = unique("Apply");
        final PCJob job = newJob(poster, name, PCJob.STATUS_OPEN, System.currentTimeMillis() + 24 * HOUR);
        final ParseUser seeker = newUser("Seeker");
        // The channel is built from the sanitized poster username, with the same prefix the push
        // log line must contain.
        final String channel = "username-channel-" + UsernameUtil.sanitizeUsername(poster.getUsername());
        // The current installation joins the poster's channel before the screen opens, so the push
        // sent on applying targets a channel this installation holds.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.addUnique("channels", channel);
        installation.save();

        open(job);
        assertEquals(activity.getString(R.string.find_job_detail_button_apply), button());
        apply();
        // The first tap only asks for confirmation; its message is the are-you-sure text formatted
        // with the job name.
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.format(activity.getString(R.string.find_job_are_you_sure), name),
                shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The poster's alert names the seeker by the string given to newUser, here "Seeker".
        // Compare the second test, where a seeker with no profile row is named by username.
        final String alert = String.format(activity.getString(R.string.notification_new_seeker), "Seeker", name);
        // The log is checked line by line, so the channel and the alert text must appear in the
        // same entry, meaning the same push.
        waitFor("push", () -> {
            for (String line : Backend.log("push.log").split("\n")) {
                if (line.contains("\"" + channel + "\"") && line.contains("\"alert\":\"" + alert + "\"")) {
                    return true;
                }
            }
            return false;
        });
        // The job is read straight from the backend REST path; its first jobApplyingUsers entry
        // must be the seeker's object.
        String saved = Backend.get("/parse/classes/PCJob/" + job.getObjectId());
        assertEquals(seeker.getObjectId(), new JSONObject(saved).getJSONArray("jobApplyingUsers").getJSONObject(0).getString("objectId"));
        // Passes either when no progress dialog is the latest dialog or when that dialog has been
        // dismissed.
        assertTrue(!(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(activity.getString(R.string.find_job_detail_button_email_sent), button());

        // After applying, the same button opens a chooser wrapping a SENDTO intent whose mailto
        // part is the poster's email address.
        apply();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(poster.getEmail(), mail.getData().getSchemeSpecificPart());

        // A fresh activity still shows the email-sent label, so the applied state is read back
        // from the saved job and not kept in the earlier fragment.
        open(job);
        assertEquals(activity.getString(R.string.find_job_detail_button_email_sent), button());
    }

    /** A poster with no profile row gives the empty page; an applicant with none is named by username. */
    @Test
    public void missingProfileRowsEmptyThePageOrNameTheApplicantByUsername() throws Exception {
        // bareUser gives a user without a profile row; the job this user posts is opened first.
        ParseUser ghost = bareUser("Ghost");
        PCJob ghostJob = newJob(ghost, unique("Ghost"), PCJob.STATUS_OPEN, System.currentTimeMillis() + 24 * HOUR);
        ParseUser poster = newUser("Poster");
        String name = unique("Bare");
        PCJob job = newJob(poster, name, PCJob.STATUS_OPEN, System.currentTimeMillis() + 24 * HOUR);
        ParseUser seeker = bareUser("Seeker");
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.addUnique("channels", "username-channel-" + UsernameUtil.sanitizeUsername(poster.getUsername()));
        installation.save();

        // The activity is built directly rather than through open, because open waits for child 1
        // and this page settles on child 2.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.initFragment(Constants.FRAGMENT_ID_FIND_JOB_DETAIL, true, ghostJob);
        waitFor("empty page", () -> activity.findViewById(R.id.layout_root) != null
                && ((ViewAnimator) activity.findViewById(R.id.layout_root)).getDisplayedChild() == 2);
        open(job);
        apply();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This seeker has no profile row, so the expected alert is formatted with the username.
        String alert = String.format(activity.getString(R.string.notification_new_seeker), seeker.getUsername(), name);
        waitFor("push", () -> Backend.log("push.log").contains("\"alert\":\"" + alert + "\""));
    }

    /** Logged out, apply asks for a login first. */
    @Test
    public void loggedOutApplyStartsLogin() throws Exception {
        // The job is created while a user exists, then the session is ended before the screen
        // opens.
        PCJob job = newJob(newUser("Lone"), unique("Login"), PCJob.STATUS_OPEN, System.currentTimeMillis() + 24 * HOUR);
        ParseUser.logOut();
        open(job);
        apply();
        // A logged-out tap starts LoginActivity for a result with request code 1001 instead of
        // showing the confirmation dialog.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1001, login.requestCode);

        // Handing back RESULT_OK with no data resets the page to child 0; the check follows at
        // once, with no waitFor.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals(0, ((ViewAnimator) page.findViewById(R.id.layout_root)).getDisplayedChild());
    }
}
