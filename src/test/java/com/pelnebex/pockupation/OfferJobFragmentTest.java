/*
 * Robolectric tests of the job-offer form: validation errors, creating an offer and editing an
 * existing job, each checked in the UI and in the stored PCJob row. open builds a MainActivity
 * into the activity field and waits for the form. The other instance helpers read that field, so
 * open must come first in each test. click and submit run the main looper until idle after acting,
 * so the dialogs and fragment changes they trigger have happened before the next line.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pelnebex.pockupation.activity.LocationActivity;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCCategory;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.fragment.MyJobDetailFragment;
import com.pelnebex.pockupation.fragment.MyJobsFragment;
import com.pelnebex.pockupation.fragment.OfferJobFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.Calendar;

public class OfferJobFragmentTest extends AppTestCase {

    /**
     * Set by open; null until then.
     */
    private MainActivity activity;

    private Fragment open(int id, Object job, final Class<?> type) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.initFragment(id, true, job);
        return shown(type);
    }

    /**
     * Waits for a fragment of the given type on page 1 and returns the fragment that is current
     * after the wait.
     */
    private Fragment shown(final Class<?> type) throws Exception {
        waitFor(type.getSimpleName(), () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return type.isInstance(f) && f.getView() != null
                    && ((ViewAnimator) f.getView().findViewById(R.id.layout_root)).getDisplayedChild() == 1;
        });
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    private static void click(View v) {
        v.performClick();
        // Running the main looper until idle lets posted work, such as showing a picker or
        // switching fragments, finish before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void submit(Fragment form) {
        // The submit action is delivered straight to the fragment as a menu item with id
        // action_submit, without building the options menu.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String errors() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog must be a showing alert that is not a progress dialog, and it must
        // carry the error title. Its positive button is clicked to dismiss it.
        assertTrue(d != null && !(d instanceof ProgressDialog) && d.isShowing());
        assertEquals(activity.getString(R.string.offer_a_job_error_title), shadowOf(d).getTitle().toString());
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        // The message lists one error per line, each ending in "\n".
        return shadowOf(d).getMessage().toString();
    }

    private Object dialog(int box, String tag) throws Exception {
        // Tapping the text part of a date/time box opens its picker. The picker is looked up by
        // tag ("datePicker" or "timePicker") in the activity's fragment manager.
        click(activity.findViewById(box).findViewById(R.id.datetimebox_textview));
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static JSONObject job(String name) throws Exception {
        // Queries stored jobs with the URL-encoded where clause {"jobName": name} and takes the
        // first result. If nothing matches, getJSONObject(0) throws a JSONException.
        String where = URLEncoder.encode(new JSONObject().put("jobName", name).toString(), "UTF-8");
        return new JSONObject(Backend.get("/parse/classes/PCJob?where=" + where)).getJSONArray("results").getJSONObject(0);
    }

    /** The form's checks: name and description of at least 3 characters and a start date, which the icon clears. */
    @Test
    public void formRefusesShortTextsAndMissingDate() throws Exception {
        newUser("Checker");
        Fragment form = open(Constants.FRAGMENT_ID_OFFER_JOB, null, OfferJobFragment.class);
        text(R.id.offer_a_job_name).setText("ab");
        text(R.id.offer_a_job_description).setText("xy");
        // Two-character texts fail the length check. With no date set as well, all three errors
        // appear in the order name, description, start date.
        submit(form);
        assertEquals(activity.getString(R.string.offer_a_job_error_name) + "\n"
                + activity.getString(R.string.offer_a_job_error_description) + "\n"
                + activity.getString(R.string.offer_a_job_error_nostartdate) + "\n", errors());

        text(R.id.offer_a_job_name).setText("abc");
        text(R.id.offer_a_job_description).setText("abc");
        DatePickerDialog date = (DatePickerDialog) dialog(R.id.offer_a_job_start_date, "datePicker");
        // Confirming a start date enables the start-time box.
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.findViewById(R.id.offer_a_job_start_time).isEnabled());
        // The icon of the date box clears the date and disables the time box again, so the date
        // error below returns.
        click(activity.findViewById(R.id.offer_a_job_start_date).findViewById(R.id.datetimebox_icon));
        assertTrue(!activity.findViewById(R.id.offer_a_job_start_time).isEnabled());
        submit(form);
        assertEquals(activity.getString(R.string.offer_a_job_error_nostartdate) + "\n", errors());
        // A failed submit leaves the same form instance on screen.
        assertTrue(form == activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /** A new offer with date, time, budget, category and a picked location is saved and listed in my jobs. */
    @Test
    public void offerIsSavedAndShownInMyJobs() throws Exception {
        ParseUser poster = newUser("Offerer");
        String name = unique("Offer");
        Fragment form = open(Constants.FRAGMENT_ID_OFFER_JOB, null, OfferJobFragment.class);
        Spinner categories = (Spinner) activity.findViewById(R.id.offer_a_job_category);
        // The category spinner holds one entry per stored PCCategory.
        assertEquals(new JSONObject(Backend.get("/parse/classes/PCCategory")).getJSONArray("results").length(),
                categories.getCount());
        assertTrue(categories.isEnabled());
        categories.setSelection(3);
        ((Spinner) activity.findViewById(R.id.offer_a_job_trust_level)).setSelection(PCJob.TRUST_RATING_MEDIUM);
        text(R.id.offer_a_job_name).setText(name);
        text(R.id.offer_a_job_description).setText("Mow the lawn");
        text(R.id.offer_a_job_budget).setText("42.5");
        DatePickerDialog date = (DatePickerDialog) dialog(R.id.offer_a_job_start_date, "datePicker");
        // Calendar months start at 0, so JUNE is 5, which is why the stored start is expected as
        // "2031-5-15 14:30".
        date.updateDate(2031, Calendar.JUNE, 15);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) dialog(R.id.offer_a_job_start_time, "timePicker");
        time.updateTime(14, 30);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));

        activity.findViewById(R.id.offer_a_job_location_button).performClick();
        // The location button starts LocationActivity for REQUEST_LOCATION. The result delivered
        // next supplies coordinates and a description.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(OfferJobFragment.REQUEST_LOCATION, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LocationActivity.KEY_LOCATION_LAT, 51.5).putExtra(LocationActivity.KEY_LOCATION_LON, -0.12)
                .putExtra(LocationActivity.KEY_LOCATION_DESCRIPTION, "Hyde Park"));
        assertEquals("Hyde Park", text(R.id.offer_a_job_location_description).getText().toString());

        submit(form);
        // After a successful submit the app shows the my-jobs screen; the loop checks every item
        // for the new name.
        final ListView list = (ListView) shown(MyJobsFragment.class).getView().findViewById(R.id.my_jobs_list_view);
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed |= name.equals(((PCJob) list.getAdapter().getItem(i)).getName());
        }
        assertTrue(listed);

        JSONObject saved = job(name);
        assertEquals(poster.getObjectId(), saved.getJSONObject("jobPostingUser").getString("objectId"));
        // The saved category pointer must be the spinner's entry at position 3, the one selected
        // above.
        assertEquals(((PCCategory) categories.getItemAtPosition(3)).getObjectId(),
                saved.getJSONObject("jobCategory").getString("objectId"));
        assertEquals("Mow the lawn", saved.getString("jobDescription"));
        assertEquals(42.5, saved.getDouble("jobPrice"), 0.001);
        assertEquals(PCJob.TRUST_RATING_MEDIUM, saved.getInt("jobTrustRating"));
        assertEquals(PCJob.STATUS_OPEN, saved.getInt("jobStatus"));
        assertEquals("Hyde Park", saved.getString("jobLocationDescription"));
        assertEquals(51.5, saved.getJSONObject("jobLocation").getDouble("latitude"), 1e-9);
        assertEquals(-0.12, saved.getJSONObject("jobLocation").getDouble("longitude"), 1e-9);
        // The start time is read back in the default time zone, the same one the pickers used.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(saved.getLong("jobStartDate"));
        assertEquals("2031-5-15 14:30", start.get(Calendar.YEAR) + "-" + start.get(Calendar.MONTH) + "-"
                + start.get(Calendar.DAY_OF_MONTH) + " " + start.get(Calendar.HOUR_OF_DAY) + ":" + start.get(Calendar.MINUTE));
    }

    /** The posted-job screen's edit button opens the filled form; a new name is saved and the screen pops back. */
    @Test
    public void editFromPostedJobSavesTheNewName() throws Exception {
        ParseUser poster = newUser("Editor");
        String name = unique("Edit");
        // Starts 48 hours ahead, so the job is still open and its detail screen offers editing.
        PCJob job = newJob(poster, name, PCJob.STATUS_OPEN, System.currentTimeMillis() + 48 * HOUR);
        // The sixth stored category is chosen, so the form must select the job's own category
        // rather than a default.
        PCCategory category = ParseQuery.getQuery(PCCategory.class).find().get(5);
        job.setCategory(category);
        job.setTrustRating(PCJob.TRUST_RATING_HIGH);
        job.save();

        open(Constants.FRAGMENT_ID_MY_JOB_DETAIL, job, MyJobDetailFragment.class);
        click(activity.findViewById(R.id.job_detail_button_edit));
        Fragment form = shown(OfferJobFragment.class);
        assertEquals(name, text(R.id.offer_a_job_name).getText().toString());
        // These are the description, budget and location the test expects newJob to have stored.
        assertEquals("Description of " + name, text(R.id.offer_a_job_description).getText().toString());
        assertEquals("10.0", text(R.id.offer_a_job_budget).getText().toString());
        assertEquals("London", text(R.id.offer_a_job_location_description).getText().toString());
        assertEquals(category.getObjectId(),
                ((PCCategory) ((Spinner) activity.findViewById(R.id.offer_a_job_category)).getSelectedItem()).getObjectId());
        assertEquals(PCJob.TRUST_RATING_HIGH,
                ((Spinner) activity.findViewById(R.id.offer_a_job_trust_level)).getSelectedItemPosition());

        text(R.id.offer_a_job_name).setText(name + " renamed");
        // Submitting an edit returns to the job detail screen, which shows the new title.
        submit(form);
        shown(MyJobDetailFragment.class);
        assertEquals(name + " renamed", text(R.id.left_title).getText().toString());
        JSONObject saved = job(name + " renamed");
        // The renamed row keeps the job's object id and category, so the edit updated the job
        // instead of creating a new one.
        assertEquals(job.getObjectId(), saved.getString("objectId"));
        assertEquals(category.getObjectId(), saved.getJSONObject("jobCategory").getString("objectId"));
    }
}
