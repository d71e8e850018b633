/*
 * Robolectric test of the my-jobs list. rows turns every adapter row into a string, open waits
 * until a list shows an expected sequence, and click taps a row and waits for the screen it leads
 * to. The test seeds jobs the viewer applied for and jobs they posted, then checks the headers,
 * grouping and order on the default tab and on the right tab. It repeats the check logged in as
 * the poster of the applied-for jobs. job is also used by MyJobDetailFragmentTest.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.parse.ParseUser;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCJob;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyJobsFragmentTest extends AppTestCase {

    /** Rows as shown: "#" + header text, or the job's title. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // A null adapter yields an empty list, so open keeps waiting instead of failing while the
        // list is still loading.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.job_list_item_header_text);
            // A visible header text marks a section header row, for example "#Applied for"; any
            // other row is read by its title.
            out.add(header.getVisibility() == View.VISIBLE ? "#" + header.getText()
                    : ((TextView) row.findViewById(R.id.left_title)).getText().toString());
        }
        return out;
    }

    static ListView open(MainActivity a, int list, List<String> expected) throws Exception {
        // The expected rows go into the wait's label, so a timeout shows which sequence never
        // appeared.
        waitFor("rows " + expected, () -> a.findViewById(list) != null
                && expected.equals(rows((ListView) a.findViewById(list)))
                && ((ViewAnimator) a.findViewById(R.id.layout_root)).getDisplayedChild() == 1);
        return (ListView) a.findViewById(list);
    }

    static void click(MainActivity a, ListView lv, int position, int fragmentId) throws Exception {
        // Row 0 is always a header in these lists and must not be clickable, so position 1 is the
        // first job under it.
        assertFalse(lv.getAdapter().isEnabled(0));
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
        // Success is judged by the activity's current fragment id rather than by the fragment's
        // class.
        waitFor("fragment " + fragmentId, () -> a.getCurrentFragmentId() == fragmentId);
    }

    /**
     * Names are passed through unique, so the tests compare against getName() rather than the
     * prefixes given here.
     */
    static PCJob job(ParseUser poster, String name, int status, long start) throws Exception {
        return newJob(poster, unique(name), status, start);
    }

    @Test
    public void listsAppliedThenPostedJobsUnderHeadersPerTab() throws Exception {
        ParseUser poster = newUser("Poster");
        // One day in milliseconds, built from HOUR; start times are set one day before or after
        // now.
        long day = 24 * HOUR, now = System.currentTimeMillis();
        PCJob a1 = job(poster, "Applied1-", PCJob.STATUS_OPEN, now + day);
        PCJob a2 = job(poster, "Applied2-", PCJob.STATUS_ASSIGNED, now + day);
        PCJob aDone = job(poster, "AppliedDone-", PCJob.STATUS_DONE, now - day);
        // Posted by the same poster but never applied to; it appears only in the poster's own
        // list.
        PCJob other = job(poster, "Other-", PCJob.STATUS_OPEN, now + day);
        ParseUser me = newUser("Me");
        // The applications are made in the order a2, a1, aDone, so the a1-before-a2 order expected
        // below does not come from the order of applying.
        for (PCJob job : Arrays.asList(a2, a1, aDone)) {
            job.addApplyingUser(me);
            job.save();
        }
        PCJob m1 = job(me, "Mine1-", PCJob.STATUS_OPEN, now + day);
        PCJob m2 = job(me, "Mine2-", PCJob.STATUS_ASSIGNED, now + 2 * day);
        PCJob m3 = job(me, "Mine3-", PCJob.STATUS_DONE, now - day);
        PCJob m4 = job(me, "Mine4-", PCJob.STATUS_CANCELLED, now - day);
        m1.setDuration("3 hours");
        m1.save();

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.initFragment(Constants.FRAGMENT_ID_MY_JOBS);
        String applied = "#Applied for";
        String posted = "#Posted by me";
        // The default tab shows open and assigned jobs in both groups and leaves out done and
        // cancelled ones. m1 comes before m2, which starts a day later.
        open(a, R.id.my_jobs_list_view, Arrays.asList(applied, a1.getName(), a2.getName(),
                posted, m1.getName(), m2.getName()));

        a.findViewById(R.id.tab_bar_button_right).performClick();
        // The right tab shows the past jobs: the done job applied for, then the cancelled and the
        // done job posted.
        ListView lv = open(a, R.id.my_jobs_list_view, Arrays.asList(applied, aDone.getName(),
                posted, m4.getName(), m3.getName()));
        click(a, lv, 1, Constants.FRAGMENT_ID_FIND_JOB_DETAIL);

        ParseUser.logOut();
        ParseUser.logIn(poster.getUsername(), PASSWORD);
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        b.initFragment(Constants.FRAGMENT_ID_MY_JOBS);
        // The poster applied to nothing, so only the "Posted by me" group appears, holding his
        // three open or assigned jobs.
        lv = open(b, R.id.my_jobs_list_view, Arrays.asList(posted, a1.getName(), a2.getName(), other.getName()));
        click(b, lv, 1, Constants.FRAGMENT_ID_MY_JOB_DETAIL);
    }
}
