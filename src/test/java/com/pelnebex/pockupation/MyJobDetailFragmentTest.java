/*
 * Robolectric end-to-end test of the poster's job detail screen. The poster accepts the one
 * applicant, marks the job done and reviews the worker, and each step is checked against backend
 * rows fetched as JSON through Backend.get. After each UI action, screen waits until loading has
 * finished and until the stored row shows the change, because saves complete asynchronously. The
 * test ends by logging in as the worker and checking the find-job detail screen. The helpers are
 * package-visible statics, and the job is built with MyJobsFragmentTest.job.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCJob;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class MyJobDetailFragmentTest extends AppTestCase {

    /**
     * Fetches one stored object by a "Class/objectId" path, such as "PCJob/" plus the job's id.
     */
    static JSONObject row(String path) throws Exception {
        return new JSONObject(Backend.get("/parse/classes/" + path));
    }

    /**
     * Path of the PCUser object that the login user's "user" field points to; the worker's rating
     * totals are read from it.
     */
    static String pcUser(ParseUser user) {
        return "PCUser/" + ((ParseObject) user.get("user")).getObjectId();
    }

    /** The current screen's view once its content page shows and the condition holds. */
    static View screen(MainActivity a, Callable<Boolean> also) throws Exception {
        // Besides page 1 being shown, this rejects moments when the latest dialog is a
        // ProgressDialog that is still showing, then applies the caller's extra condition.
        waitFor("screen", () -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return f != null && f.getView() != null
                    && ((ViewAnimator) f.getView().findViewById(R.id.layout_root)).getDisplayedChild() == 1
                    && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing())
                    && also.call();
        });
        // The fragment is looked up anew after the wait, so the caller gets the view of whatever
        // screen is current then.
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    static MainActivity open(int fragmentId, PCJob job) {
        // Each call builds a fresh activity through its full lifecycle setup, so a second open
        // starts from a clean screen.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.initFragment(fragmentId, true, job);
        return a;
    }

    /** Rates and writes in the current screen's review dialog and sends it. */
    static AlertDialog review(MainActivity a, float stars, String text) throws Exception {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The review dialog is a DialogFragment tagged "reviewDialog" in the screen fragment's
        // child manager, not in the activity's manager, and it may appear only after the tap is
        // processed.
        waitFor("dialog", () -> f.getChildFragmentManager().findFragmentByTag("reviewDialog") != null);
        AlertDialog d = (AlertDialog) ((DialogFragment) f.getChildFragmentManager()
                .findFragmentByTag("reviewDialog")).getDialog();
        ((RatingBar) d.findViewById(R.id.review_ratingbar)).setRating(stars);
        ((TextView) d.findViewById(R.id.review_text)).setText(text);
        // The positive button sends the review; the dialog is returned so callers can inspect it.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return d;
    }

    private static View checkbox(View screen) {
        ListView list = (ListView) screen.findViewById(R.id.my_job_detail_applicants);
        // The row view is built fresh from the adapter on every call, so it reflects the
        // applicant's current state rather than a stale view.
        return list.getAdapter().getView(0, null, list).findViewById(R.id.job_list_item_action);
    }

    private static boolean checked(View screen) {
        // Checked means the action image was created from checkbox_checked2.
        return shadowOf(((ImageView) checkbox(screen)).getDrawable()).getCreatedFromResId()
                == R.drawable.checkbox_checked2;
    }

    @Test
    public void posterAcceptsApplicantMarksDoneAndReviewsHim() throws Exception {
        ParseUser worker = newUser("Worker");
        ParseUser poster = newUser("Poster");
        PCJob job = MyJobsFragmentTest.job(poster, "Garden-", PCJob.STATUS_OPEN, System.currentTimeMillis() + HOUR);
        job.addApplyingUser(worker);
        job.save();
        String path = "PCJob/" + job.getObjectId();

        MainActivity a = open(Constants.FRAGMENT_ID_MY_JOB_DETAIL, job);
        View screen = screen(a, () -> true);
        ListView list = (ListView) screen.findViewById(R.id.my_job_detail_applicants);
        // The edit button shows while the job is open; after assignment it must be GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.job_detail_button_edit).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Worker", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.job_list_item_name)).getText().toString());
        // Tapping the first applicant's checkbox assigns him. The wait needs both the stored
        // status ASSIGNED and a checked box in the view as looked up at that moment.
        checkbox(screen).performClick();
        screen = screen(a, () -> row(path).optInt("jobStatus") == PCJob.STATUS_ASSIGNED
                && checked(a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()));
        // Assignment also records the worker as the job's completing user.
        assertEquals(worker.getObjectId(), row(path).getJSONObject("jobCompletingUser").getString("objectId"));
        assertEquals(View.GONE, screen.findViewById(R.id.job_detail_button_edit).getVisibility());

        screen.findViewById(R.id.my_job_detail_state).performClick();
        ShadowAlertDialog states = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // For an assigned job the state menu offers exactly done and cancelled, in that order, so
        // item 0 is done.
        assertEquals(Arrays.asList(a.getString(R.string.my_job_detail_state_done),
                a.getString(R.string.my_job_detail_state_cancelled)), Arrays.asList(states.getItems()));
        states.clickOnItem(0);
        screen = screen(a, () -> row(path).optInt("jobStatus") == PCJob.STATUS_DONE);
        // Once the job is done, the review container appears and the state control is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.my_job_detail_button_container).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.my_job_detail_state).getVisibility());

        screen.findViewById(R.id.my_job_detail_review_container).performClick();
        review(a, 4, "Great work");
        // The review is saved once the job row carries a jobReviewLeftByOfferer pointer and the
        // review container has been hidden.
        screen = screen(a, () -> row(path).has("jobReviewLeftByOfferer")
                && a.findViewById(R.id.my_job_detail_button_container).getVisibility() == View.GONE);
        JSONObject review = row("PCReview/" + row(path).getJSONObject("jobReviewLeftByOfferer").getString("objectId"));
        // Four of five stars is stored as the score 80, that is 4 / 5 × 100.
        assertEquals(80, review.getInt("reviewScore"));
        assertEquals("Great work", review.getString("reviewText"));
        assertEquals(poster.getObjectId(), review.getJSONObject("reviewLeavingUser").getString("objectId"));
        assertEquals(worker.getObjectId(), review.getJSONObject("reviewReceivingUser").getString("objectId"));
        JSONObject rated = row(pcUser(worker));
        // This is the worker's first review, so his total rating equals its score of 80 and his
        // review count is 1.
        assertEquals(80.0, rated.getDouble("userTotalRating"), 0.001);
        assertEquals(1, rated.getInt("userTotalReviewsCount"));

        ParseUser.logOut();
        ParseUser.logIn(worker.getUsername(), PASSWORD);
        // As the worker, the same job's find-job detail screen shows the "already done" text on
        // its apply button.
        screen = screen(open(Constants.FRAGMENT_ID_FIND_JOB_DETAIL, job), () -> true);
        assertEquals(a.getString(R.string.find_job_detail_button_already_done),
                ((TextView) screen.findViewById(R.id.find_job_detail_button_apply)).getText().toString());
    }
}
