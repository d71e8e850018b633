package com.pelnebex.pockupation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.parse.ParseException;
import com.parse.ParseReset;
import com.parse.ParseUser;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.data.PCUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * Base of the tests that run the app against the backend of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestCase.TestApplication.class)
public abstract class AppTestCase {

    /**
     * The app, with the network-state permission of its manifest granted before Parse starts
     * (Parse.destroy needs it).
     */
    public static class TestApplication extends PockupationApplication {
        @Override
        public void onCreate() {
            shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
            super.onCreate();
        }
    }

    protected static final String PASSWORD = "secret123";
    protected static final long HOUR = 3600 * 1000L;

    /**
     * The screen still shown drops its view first: a load of its own still running then ends at
     * its getView() check, even when it comes back only in the next test, after Parse is gone.
     */
    @After
    public void resetParse() {
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            Fragment shown = a instanceof MainActivity
                    ? ((MainActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame) : null;
            if (shown != null) {
                shown.getFragmentManager().beginTransaction().remove(shown).commitNowAllowingStateLoss();
            }
        }
        ParseReset.destroy();
    }

    /**
     * The SDK posts its callbacks to the main looper, which is the test thread: run it until the
     * condition holds.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    protected static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    /**
     * Signs up a user with no PCUser row, as a failed profile save after sign-up leaves them; the
     * user stays logged in.
     */
    protected static ParseUser bareUser(String name) throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername(unique(name.toLowerCase()));
        user.setPassword(PASSWORD);
        user.setEmail(user.getUsername() + "@example.com");
        user.signUp();
        return user;
    }

    /**
     * Signs up a user with a PCUser row, as the sign-up form leaves them; the user stays logged in.
     */
    protected static ParseUser newUser(String name) throws ParseException {
        ParseUser user = bareUser(name);
        PCUser data = new PCUser();
        data.setUser(user);
        data.setName(name);
        data.save();
        user.put("user", data);
        user.save();
        return user;
    }

    /**
     * Saves an open or other job with every field that the job lists read.
     */
    protected static PCJob newJob(ParseUser poster, String name, int status, long start) throws ParseException {
        PCJob job = new PCJob();
        job.setName(name);
        job.setDescription("Description of " + name);
        job.setPostingUser(poster);
        job.setStatus(status);
        job.setJobStartDate(start);
        job.setPrice(10f);
        job.setHourlyRate(false);
        job.setTrustRating(PCJob.TRUST_RATING_ANY);
        job.setDuration("2 hours");
        job.setLocationDescription("London");
        job.save();
        return job;
    }
}
