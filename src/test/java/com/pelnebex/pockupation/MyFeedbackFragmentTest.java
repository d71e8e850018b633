/*
 * Robolectric test of the feedback screen. It stores three reviews, logs in as the user who
 * received two of them and opens the feedback fragment. It then checks the list rows and how a
 * reused row view handles reviewer photos that load late. Last, it checks that tapping a row opens
 * the reviewer's profile. Screens load asynchronously, so each step first waits until the fragment
 * in content_frame has a view whose ViewAnimator shows child 1.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.parse.ParseFile;
import com.parse.ParseUser;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.data.PCReview;
import com.pelnebex.pockupation.data.PCUser;
import com.pelnebex.pockupation.fragment.MyFeedbackFragment;
import com.pelnebex.pockupation.fragment.MyProfileFragment;
import com.pelnebex.pockupation.view.PCStarControlImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

public class MyFeedbackFragmentTest extends AppTestCase {

    /**
     * Saves one review tied to a job. The score is read back later as a percentage, so 75 shows as
     * "75%" and as star level 75.
     */
    private static void review(ParseUser from, ParseUser to, int score, String text, PCJob job) throws Exception {
        PCReview r = new PCReview();
        r.setLeavingUser(from);
        r.setReceivingUser(to);
        r.setScore(score);
        r.setText(text);
        r.setJob(job);
        r.save();
    }

    /**
     * Looked up on every call rather than kept, because navigating replaces the fragment in
     * content_frame.
     */
    private static Fragment current(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void listsReceivedReviewsAndOpensTheReviewersProfile() throws Exception {
        ParseUser user = newUser("Rita");
        PCJob job = newJob(user, unique("Garden"), PCJob.STATUS_DONE, System.currentTimeMillis() - HOUR);
        ParseUser pia = newUser("Pia");
        // A real 4x4 PNG gives Pia a profile photo, so her row's image can change away from the
        // circle_blue placeholder once it loads.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ((PCUser) pia.get("user")).setProfilePhoto(new ParseFile("p.png", png.toByteArray()));
        ((PCUser) pia.get("user")).save();
        review(pia, user, 90, "Quick", job);
        ParseUser reviewer = newUser("Rex");
        review(reviewer, user, 75, "Great work", job);
        // Rita writes this review rather than receiving it, so her list must leave it out; that is
        // why the count below is 2.
        review(user, reviewer, 20, "Late", job);
        // Logging in as Rita makes her the current user, whose received reviews the screen loads.
        ParseUser.logOut();
        ParseUser.logIn(user.getUsername(), PASSWORD);

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.initFragment(Constants.FRAGMENT_ID_MY_FEEDBACK);
        waitFor("reviews", () -> current(a) instanceof MyFeedbackFragment && current(a).getView() != null
                && ((ViewAnimator) current(a).getView().findViewById(R.id.layout_root)).getDisplayedChild() == 1);
        ListView list = (ListView) current(a).getView().findViewById(R.id.my_feedback_listview);
        // Row 0 holds Rex's review, the later of the two received, and row 1 holds Pia's.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rex", ((TextView) row.findViewById(R.id.review_list_item_name)).getText().toString());
        assertEquals("Great work", ((TextView) row.findViewById(R.id.comment_box_bg_rectangle)).getText().toString());
        assertEquals("75%", ((TextView) row.findViewById(R.id.review_list_item_rating)).getText().toString());
        assertEquals(75, ((PCStarControlImageView) row.findViewById(R.id.review_list_item_star_control)).getLevel());

        // A row bound anew shows no earlier reviewer's photo, even one that arrives late.
        View photoRow = list.getAdapter().getView(1, null, list);
        ImageView photo = (ImageView) photoRow.findViewById(R.id.review_list_item_circle);
        // True while the image still shows the circle_blue placeholder rather than a loaded photo.
        Callable<Boolean> placeholder = () -> shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.circle_blue;
        waitFor("photo", () -> !placeholder.call());
        // Rebinding the row that showed Pia's photo to Rex, who has none, must put the placeholder
        // back.
        list.getAdapter().getView(0, photoRow, list);
        assertTrue(placeholder.call());
        // Binding to Pia and straight back to Rex lets Pia's photo request finish after the view
        // already belongs to Rex. A fresh row for position 1 waits for that photo, and the reused
        // row must still show the placeholder afterwards.
        list.getAdapter().getView(1, photoRow, list);
        list.getAdapter().getView(0, photoRow, list);
        ImageView later = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.review_list_item_circle);
        waitFor("later photo", () -> shadowOf(later.getDrawable()).getCreatedFromResId() != R.drawable.circle_blue);
        assertTrue(placeholder.call());

        list.performItemClick(row, 0, 0);
        waitFor("reviewer's profile", () -> current(a) instanceof MyProfileFragment && current(a).getView() != null
                && ((ViewAnimator) current(a).getView().findViewById(R.id.layout_root)).getDisplayedChild() == 1);
        // The profile opens for Rex, the reviewer of row 0, and not for the current user.
        assertEquals(reviewer.getObjectId(), current(a).getArguments().getString(MyProfileFragment.KEY_ID));
        assertEquals("Rex", ((TextView) current(a).getView().findViewById(R.id.my_profile_name)).getText().toString());
    }
}
