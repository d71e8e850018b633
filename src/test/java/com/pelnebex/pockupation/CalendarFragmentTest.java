/*
 * Checks the calendar screen against jobs saved to the test backend. The first test checks which
 * of a user's posted and applied jobs are listed, grouped under one header per day, and that a row
 * opens the job detail. The second test moves the default time zone and checks where today begins.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.ViewAnimator;

import com.parse.ParseUser;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCJob;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarFragmentTest extends AppTestCase {

    /**
     * Gives local time at the given hour and minute zero, a number of days from now; seconds and
     * milliseconds stay as they are now, so at(1, 15) is tomorrow shortly after 15:00.
     */
    private static long at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void listsComingPostedAndAppliedJobsUnderOneHeaderPerDay() throws Exception {
        ParseUser other = newUser("Other");
        PCJob applied = MyJobsFragmentTest.job(other, "Applied-", PCJob.STATUS_ASSIGNED, at(1, 15));
        MyJobsFragmentTest.job(other, "NotMine-", PCJob.STATUS_OPEN, at(1, 12));
        ParseUser me = newUser("Me");
        applied.addApplyingUser(me);
        applied.save();
        PCJob later = MyJobsFragmentTest.job(me, "Later-", PCJob.STATUS_OPEN, at(3, 9));
        PCJob posted = MyJobsFragmentTest.job(me, "Posted-", PCJob.STATUS_OPEN, at(1, 10));
        MyJobsFragmentTest.job(me, "Past-", PCJob.STATUS_DONE, at(-2, 10));

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.initFragment(Constants.FRAGMENT_ID_CALENDAR);
        MyJobsFragmentTest.click(a, MyJobsFragmentTest.open(a, R.id.calendar_list_view, Arrays.asList(
                "#Tomorrow", posted.getName(), applied.getName(), "#In 3 days", later.getName())),
                2, Constants.FRAGMENT_ID_FIND_JOB_DETAIL);
    }

    /** Far east of UTC, today's jobs are those from local midnight on. */
    @Test
    public void todayStartsAtLocalMidnight() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            ParseUser me = newUser("Me");
            // One minute after and two minutes before local midnight: only the first may count as
            // today.
            PCJob today = MyJobsFragmentTest.job(me, "Today-", PCJob.STATUS_OPEN, at(0, 0) + 60000);
            PCJob yesterday = MyJobsFragmentTest.job(me, "Yesterday-", PCJob.STATUS_OPEN, at(0, 0) - 120000);
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            a.initFragment(Constants.FRAGMENT_ID_CALENDAR);
            waitFor("list", () -> a.findViewById(R.id.calendar_list_view) != null
                    && ((ViewAnimator) a.findViewById(R.id.layout_root)).getDisplayedChild() == 1);
            List<String> rows = MyJobsFragmentTest.rows((ListView) a.findViewById(R.id.calendar_list_view));
            assertTrue(rows.contains(today.getName()) && !rows.contains(yesterday.getName()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
