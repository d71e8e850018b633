/*
 * Robolectric tests of the profile screen. They cover the user's own profile with its values,
 * logging out, logging back in through the login activity, a profile opened from a job's poster
 * card, and a user without profile data. shown waits until a given fragment type sits in
 * content_frame with its ViewAnimator on a given child. The tests use child 1 for a loaded
 * profile, 3 after logout and 2 for a user with no profile row. hasEditMenu asks the current
 * fragment to build its options menu and checks it for the edit action.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.parse.ParseUser;
import com.pelnebex.pockupation.activity.LoginActivity;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.data.PCUser;
import com.pelnebex.pockupation.fragment.FindJobDetailFragment;
import com.pelnebex.pockupation.fragment.MyProfileFragment;
import com.pelnebex.pockupation.view.PCStarControlImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.util.Calendar;

public class MyProfileFragmentTest extends AppTestCase {

    private static View shown(MainActivity a, Class<?> type, int child) throws Exception {
        waitFor(type.getSimpleName() + " page " + child, () -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return type.isInstance(f) && f.getView() != null
                    && ((ViewAnimator) f.getView().findViewById(R.id.layout_root)).getDisplayedChild() == child;
        });
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean hasEditMenu(MainActivity a) {
        // A fresh RoboMenu on every call means the answer reflects the fragment that is current at
        // that moment.
        RoboMenu menu = new RoboMenu(a);
        a.getSupportFragmentManager().findFragmentById(R.id.content_frame).onCreateOptionsMenu(menu, a.getMenuInflater());
        return menu.findItem(R.id.action_edit) != null;
    }

    /** Logged out, the screen's login button leads back to the same user's profile, read afresh. */
    @Test
    public void ownProfileShowsTheDataLogsOutAndBackIn() throws Exception {
        ParseUser olga = newUser("Olga");
        // Profile values live on the PCUser object that the login user's "user" field points to,
        // not on the login user.
        PCUser data = (PCUser) olga.getParseObject("user");
        data.setDobYear(1990);
        data.setLocationDescription("Leeds");
        data.setTotalRating(87.6);
        data.setTotalReviewsCount(5);
        data.save();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.initFragment(Constants.FRAGMENT_ID_MY_PROFILE);
        View v = shown(a, MyProfileFragment.class, 1);

        assertEquals("Olga", text(v, R.id.my_profile_name));
        // Age is the current year minus the stored birth year 1990.
        assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - 1990), text(v, R.id.my_profile_text_age_value));
        assertEquals("Leeds", text(v, R.id.my_profile_text_location_description));
        // The total rating 87.6 is rounded, so it shows as "88%" and as star level 88.
        assertEquals("88%", text(v, R.id.my_profile_text_rating));
        assertEquals("5", text(v, R.id.my_profile_text_count));
        assertEquals(88, ((PCStarControlImageView) v.findViewById(R.id.job_list_item_star)).getLevel());
        assertTrue(hasEditMenu(a));

        // On the user's own profile this button logs out. The fragment then switches to page 3
        // with a new view and no edit menu.
        v.findViewById(R.id.my_profile_login).performClick();
        assertNull(ParseUser.getCurrentUser());
        View again = shown(a, MyProfileFragment.class, 3);
        assertTrue(again != v);
        assertTrue(!hasEditMenu(a));

        again.findViewById(R.id.not_logged_in_login_button).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The test logs in directly, then delivers RESULT_OK for the login intent. The profile
        // reloads on page 1 with Olga's data read again.
        ParseUser.logIn(olga.getUsername(), PASSWORD);
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        v = shown(a, MyProfileFragment.class, 1);
        assertEquals("Olga", text(v, R.id.my_profile_name));
        assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - 1990), text(v, R.id.my_profile_text_age_value));
        assertEquals("Leeds", text(v, R.id.my_profile_text_location_description));
        // Reloading after login must not start another activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void posterCardOfAJobOpensThePostersProfile() throws Exception {
        ParseUser poster = newUser("Paul");
        PCJob job = newJob(poster, unique("Fence"), PCJob.STATUS_OPEN, System.currentTimeMillis() + HOUR);
        ParseUser gone = bareUser("Gone");
        // Vera, created last, is the viewer; the test relies on newUser leaving her as the current
        // user, as the final assertion checks.
        ParseUser vera = newUser("Vera");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.initFragment(Constants.FRAGMENT_ID_FIND_JOB_DETAIL, true, job);
        View detail = shown(a, FindJobDetailFragment.class, 1);
        assertEquals("Paul", text(detail, R.id.job_list_item_name));

        // Tapping the poster card opens the poster's profile, passing his object id under KEY_ID.
        detail.findViewById(R.id.job_list_user_item_root_wrapper).performClick();
        View v = shown(a, MyProfileFragment.class, 1);
        assertEquals(poster.getObjectId(), a.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getArguments().getString(MyProfileFragment.KEY_ID));
        assertEquals("Paul", text(v, R.id.my_profile_name));
        // The login button and the edit menu appear only on the viewer's own profile.
        assertEquals(View.GONE, v.findViewById(R.id.my_profile_login).getVisibility());
        assertTrue(!hasEditMenu(a));

        // Another user with no profile row gives the empty page, and the viewer stays logged in.
        a.showUserProfile(gone);
        shown(a, MyProfileFragment.class, 2);
        assertEquals(vera.getObjectId(), ParseUser.getCurrentUser().getObjectId());
    }
}
