/*
 * Drives the review dialog on the find-job detail screen as the worker who completed a finished
 * job, using helpers in MyJobDetailFragmentTest that open the screen, wait for it and submit stars
 * and text. The first test checks that empty text and zero stars are refused with an alert while
 * the dialog stays open. It then checks that a valid review is stored with both users and that the
 * poster's total rating becomes the mean of his reviews. The second test runs three times, each
 * time breaking one thing the post needs after the dialog has opened, and waits for the listener's
 * onError.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;

import com.parse.ParseACL;
import com.parse.ParseUser;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.data.PCReview;
import com.pelnebex.pockupation.dialog.PostReviewDialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PostReviewDialogFragmentTest extends AppTestCase {

    /**
     * Submits input that validation must reject. The newest alert must carry the given error
     * string as its title, and after its positive button dismisses it the review dialog must still
     * be showing, so the user can correct the input.
     */
    private static void refused(MainActivity a, float stars, String text, int error) throws Exception {
        AlertDialog review = MyJobDetailFragmentTest.review(a, stars, text);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(error), shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(review.isShowing());
    }

    @Test
    public void workerReviewIsCheckedThenRatesThePosterByTheMeanOfHisReviews() throws Exception {
        ParseUser other = newUser("Other");
        ParseUser worker = newUser("Worker");
        ParseUser poster = newUser("Poster");
        // A review saved beforehand by another user, so the poster's rating is later checked as a
        // mean over two reviews rather than a single score.
        PCReview earlier = new PCReview();
        earlier.setScore(40);
        earlier.setText("So-so");
        earlier.setLeavingUser(other);
        earlier.setReceivingUser(poster);
        earlier.save();
        PCJob job = MyJobsFragmentTest.job(poster, "Paint-", PCJob.STATUS_DONE, System.currentTimeMillis() - HOUR);
        job.addApplyingUser(worker);
        job.setCompletingUser(worker);
        job.save();
        // From here on the worker is the current user, so the review is left by him about the
        // poster.
        ParseUser.logOut();
        ParseUser.logIn(worker.getUsername(), PASSWORD);

        MainActivity a = MyJobDetailFragmentTest.open(Constants.FRAGMENT_ID_FIND_JOB_DETAIL, job);
        View screen = MyJobDetailFragmentTest.screen(a, () -> true);
        // The action buttons show before the review is posted; the wait after posting requires
        // them to be GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.my_job_detail_button_container).getVisibility());
        screen.findViewById(R.id.my_job_detail_review_container).performClick();
        // Empty text is refused even with three stars.
        refused(a, 3, "", R.string.post_review_error_empty);
        // Zero stars are refused even with text.
        refused(a, 0, "Nice", R.string.post_review_error_zero);

        MyJobDetailFragmentTest.review(a, 4.5f, "Fair pay");
        String path = "PCJob/" + job.getObjectId();
        // Saving is asynchronous, so wait until the job row holds the new review pointer and the
        // screen has hidden its buttons.
        MyJobDetailFragmentTest.screen(a, () -> MyJobDetailFragmentTest.row(path).has("jobReviewLeftBySeeker")
                && a.findViewById(R.id.my_job_detail_button_container).getVisibility() == View.GONE);
        JSONObject review = MyJobDetailFragmentTest.row("PCReview/"
                + MyJobDetailFragmentTest.row(path).getJSONObject("jobReviewLeftBySeeker").getString("objectId"));
        // The stored score is the stars times twenty: 4.5 gives 90.
        assertEquals(90, review.getInt("reviewScore"));
        assertEquals(worker.getObjectId(), review.getJSONObject("reviewLeavingUser").getString("objectId"));
        assertEquals(poster.getObjectId(), review.getJSONObject("reviewReceivingUser").getString("objectId"));
        JSONObject rated = MyJobDetailFragmentTest.row(MyJobDetailFragmentTest.pcUser(poster));
        // The mean of the earlier 40 and the new 90 is (40 + 90) / 2 = 65, over two reviews.
        assertEquals(65.0, rated.getDouble("userTotalRating"), 0.001);
        assertEquals(2, rated.getInt("userTotalReviewsCount"));
    }

    /** The job gone, the poster's profile row gone, or the job not writable by the worker: the listener hears onError. */
    @Test
    public void eachFailedStepOfAPostReachesOnError() throws Exception {
        for (int step = 0; step < 3; step++) {
            ParseUser worker = newUser("Worker");
            ParseUser poster = newUser("Poster");
            PCJob job = MyJobsFragmentTest.job(poster, "Fix-", PCJob.STATUS_DONE, System.currentTimeMillis() - HOUR);
            job.addApplyingUser(worker);
            job.setCompletingUser(worker);
            // Only the poster may write, but the job stays publicly readable, so the screen still
            // opens and only the write made by the post is refused.
            if (step == 2) {
                ParseACL acl = new ParseACL(poster);
                acl.setPublicReadAccess(true);
                job.setACL(acl);
            }
            job.save();
            ParseUser.logOut();
            ParseUser.logIn(worker.getUsername(), PASSWORD);

            MainActivity a = MyJobDetailFragmentTest.open(Constants.FRAGMENT_ID_FIND_JOB_DETAIL, job);
            MyJobDetailFragmentTest.screen(a, () -> true).findViewById(R.id.my_job_detail_review_container).performClick();
            Fragment screen = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // The dialog is added to the detail fragment's child manager asynchronously, so wait
            // for it before replacing its listener.
            waitFor("dialog", () -> screen.getChildFragmentManager().findFragmentByTag("reviewDialog") != null);
            // A one-element array lets the anonymous listener set a flag that the test can read,
            // since it can only capture effectively final locals.
            boolean[] failed = {false};
            ((PostReviewDialogFragment) screen.getChildFragmentManager().findFragmentByTag("reviewDialog"))
                    .setPostReviewDialogListener(new PostReviewDialogFragment.PostReviewDialogListener() {
                        public void onCompleted() {
                        }

                        public void onError() {
                            failed[0] = true;
                        }
                    });
            // The deletions happen after the screen and dialog have loaded with all rows present,
            // so only the post meets the missing row.
            if (step == 0) {
                job.delete();
            } else if (step == 1) {
                poster.getParseObject("user").delete();
            }
            MyJobDetailFragmentTest.review(a, 4, "Fine");
            waitFor("onError", () -> failed[0]);
        }
    }
}
