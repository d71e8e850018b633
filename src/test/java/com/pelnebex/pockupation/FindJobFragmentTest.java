/*
 * Robolectric tests of the job list screen create jobs with a chosen status, start time, trust
 * rating, price, category and random location. They open FindJobFragment in MainActivity, change
 * the trust and sort spinners and the category dialog, then read back the order of the list and
 * the rows on the map. listed is the synchronisation point: it waits until a new wrapped adapter
 * replaces shownAdapter and then records that adapter. Every call to listed must therefore follow
 * an action that reloads the list. Only the test's own uniquely named jobs are compared, so other
 * rows in the backend do not matter.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCCategory;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.fragment.FindJobDetailFragment;
import com.pelnebex.pockupation.fragment.FindJobFragment;
import com.pelnebex.pockupation.fragment.PCJobDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class FindJobFragmentTest extends AppTestCase {

    private MainActivity activity;
    /**
     * The wrapped adapter that listed saw last. A reload is detected by comparing references
     * against it, not contents.
     */
    private ListAdapter shownAdapter;

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Collects the name of each adapter item that is a PCJob, in list order. Any other item, such
     * as a paging row, is skipped.
     */
    private List<String> names() {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.find_job_list_view)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof PCJob) {
                names.add(((PCJob) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    /** Waits for a new job list to load, then gives the names of the given jobs in the order listed. */
    private List<String> listed(final String... jobs) throws Exception {
        // The list adapter must be a HeaderViewListAdapter; otherwise a becomes null and the wait
        // goes on. The screen must also be FindJobFragment with layout_root on child 1.
        waitFor("job list", () -> {
            ListAdapter a = ((ListView) activity.findViewById(R.id.find_job_list_view)).getAdapter();
            a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : null;
            return a != null && a != shownAdapter && current() instanceof FindJobFragment
                    && ((ViewAnimator) current().getView().findViewById(R.id.layout_root)).getDisplayedChild() == 1;
        });
        // Stored before reading, so the next call to listed waits for a different adapter.
        shownAdapter = ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.find_job_list_view)).getAdapter()).getWrappedAdapter();
        // The list order decides the result, not the order of the arguments. For example, a list
        // of x, b, a with arguments a, b gives b, a; names not passed in are dropped.
        List<String> order = new ArrayList<String>();
        for (String name : names()) {
            for (String job : jobs) {
                if (name.equals(job)) {
                    order.add(name);
                }
            }
        }
        return order;
    }

    /**
     * newJob has already saved the job; this then sets trust, price and category, and a location
     * with latitude and longitude each in [0, 80), and saves again.
     */
    private static PCJob job(ParseUser poster, String name, int status, long start, int trust, float price,
                             PCCategory category) throws Exception {
        PCJob job = newJob(poster, name, status, start);
        job.setTrustRating(trust);
        job.setPrice(price);
        job.setCategory(category);
        job.setLocation(new ParseGeoPoint(Math.random() * 80, Math.random() * 80));
        job.save();
        return job;
    }

    private static void select(View spinner, int position) {
        ((Spinner) spinner).setSelection(position);
        // Idles 100 ms of main-looper time after the selection, so the selection listener and any
        // delayed reload can run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Open future jobs only, narrowed by trust and category, sorted by time or price; the map opens a job. */
    @Test
    public void listsOpenFutureJobsFilteredSortedAndOnTheMap() throws Exception {
        ParseUser poster = newUser("Finder");
        List<PCCategory> categories = ParseQuery.getQuery(PCCategory.class).find();
        long now = System.currentTimeMillis();
        String low = unique("Low"), a = unique("A"), b = unique("B"), past = unique("Past"), taken = unique("Taken");
        // Start times are 2, 2.5, 3 and 4 minutes ahead, and one hour back for the past job.
        // Prices 999997 to 999999 separate low, a and b under the price sort.
        job(poster, low, PCJob.STATUS_OPEN, now + 120000, PCJob.TRUST_RATING_LOW, 999997f, categories.get(0));
        PCJob first = job(poster, a, PCJob.STATUS_OPEN, now + 180000, PCJob.TRUST_RATING_HIGH, 999998f, categories.get(0));
        job(poster, b, PCJob.STATUS_OPEN, now + 240000, PCJob.TRUST_RATING_HIGH, 999999f, categories.get(1));
        job(poster, past, PCJob.STATUS_OPEN, now - HOUR, PCJob.TRUST_RATING_HIGH, 999999f, categories.get(0));
        job(poster, taken, PCJob.STATUS_ASSIGNED, now + 150000, PCJob.TRUST_RATING_HIGH, 999999f, categories.get(0));

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.initFragment(Constants.FRAGMENT_ID_FIND_JOB, true);
        String[] mine = {low, a, b, past, taken};
        // The past job and the assigned job are left out. The remaining three follow their start
        // times: low at +120000, a at +180000, b at +240000.
        assertEquals(List.of(low, a, b), listed(mine));

        // The trust constant doubles as the spinner position; selecting it drops the low-trust
        // job.
        select(activity.findViewById(R.id.find_trust_level_filter), PCJob.TRUST_RATING_HIGH);
        assertEquals(List.of(a, b), listed(mine));
        // Sort position 1 gives b (999999) before a (999998), so this sort puts higher prices
        // first.
        select(activity.findViewById(R.id.find_sort_by_spinner), 1);
        assertEquals(List.of(b, a), listed(mine));

        // The category dialog follows the cached category query, so the row for categories.get(0)
        // is found in the cache-only results rather than assumed to be at index 0.
        ParseQuery<PCCategory> shown = ParseQuery.getQuery(PCCategory.class);
        shown.setCachePolicy(ParseQuery.CachePolicy.CACHE_ONLY);
        List<PCCategory> items = shown.find();
        int index = 0;
        while (!items.get(index).getObjectId().equals(categories.get(0).getObjectId())) {
            index++;
        }
        // Checking that one category and confirming leaves only a, because b is in
        // categories.get(1).
        activity.findViewById(R.id.find_category_filter_spinner).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of(a), listed(mine));

        // The right tab shows the map, whose first child holds one TextView per job. The filters
        // still apply there, so b and low must be absent. If a is missing, row stays null and the
        // click fails.
        activity.findViewById(R.id.tab_bar_button_right).performClick();
        ViewGroup map = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.find_job_map_container)).getChildAt(0);
        TextView row = null;
        for (int i = 0; i < map.getChildCount(); i++) {
            String title = ((TextView) map.getChildAt(i)).getText().toString();
            assertTrue(!title.equals(b) && !title.equals(low));
            row = title.equals(a) ? (TextView) map.getChildAt(i) : row;
        }
        // Tapping a's row opens its detail screen; the KEY_ID argument and the left title must
        // both match job a.
        row.performClick();
        waitFor("job detail", () -> current() instanceof FindJobDetailFragment && current().getView() != null
                && ((ViewAnimator) current().getView().findViewById(R.id.layout_root)).getDisplayedChild() == 1);
        assertEquals(first.getObjectId(), current().getArguments().getString(PCJobDetailFragment.KEY_ID));
        assertEquals(a, ((TextView) activity.findViewById(R.id.left_title)).getText().toString());
    }

    /** Leaving before the map is set up does no harm; a next page's jobs join the earlier ones on the map. */
    @Test
    public void leavingEarlyAndPagingKeepTheMapRight() throws Exception {
        ParseUser poster = newUser("Pager");
        // 21 jobs are created so that more than 20 can be listed; the later wait asks for more
        // than 20 rows after paging.
        for (int i = 0; i < 21; i++) {
            newJob(poster, unique("Page"), PCJob.STATUS_OPEN, System.currentTimeMillis() + 24 * HOUR);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the pending transactions creates the list screen and then replaces it with the
        // calendar at once, so the list screen is left before its loading completes.
        activity.initFragment(Constants.FRAGMENT_ID_FIND_JOB, true);
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.initFragment(Constants.FRAGMENT_ID_CALENDAR, true);
        activity.getSupportFragmentManager().executePendingTransactions();

        activity.initFragment(Constants.FRAGMENT_ID_FIND_JOB, true);
        // With no names passed in, this only waits for the reloaded list and records its adapter.
        listed();
        // Builds and clicks the view of the wrapped adapter's last item, which loads the next
        // page.
        shownAdapter.getView(shownAdapter.getCount() - 1, null, (ListView) activity.findViewById(R.id.find_job_list_view)).performClick();
        waitFor("next page", () -> names().size() > 20
                && ((ViewAnimator) current().getView().findViewById(R.id.layout_root)).getDisplayedChild() == 1);
        ViewGroup map = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.find_job_map_container)).getChildAt(0);
        // The map must hold one row per listed job, so the next page's jobs are added alongside
        // the first page's jobs.
        assertEquals(names().size(), map.getChildCount());
    }
}
