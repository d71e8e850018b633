/*
 * Base activity that gives every screen extending it shared app plumbing: crash reporting starts
 * in onCreate, analytics tracking runs from onStart to onStop, and each onResume checks for Google
 * Play services. Back presses go first to the fragment in content_frame and reach the default
 * handling only if that fragment declines them. The push helpers build Parse channel names from
 * the two prefixes, and clearPushSubscription(prefix) matches channels by those same strings. The
 * show and hide progress-dialog methods share one dialog reference.
 */
package com.pelnebex.pockupation.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.crashlytics.android.Crashlytics;
import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.fragment.BaseFragment;
import com.pelnebex.pockupation.util.Logg;
import com.pelnebex.pockupation.util.UsernameUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BasicActivity extends ActionBarActivity {

    /**
     * Holds the most recently shown progress dialog; hideProgressDialog dismisses it and resets it
     * to null.
     */
    private ProgressDialog mProgressDialog;

    public static final String PUSH_CHANNEL_PREFIX_USER = "username-channel-";
    public static final String PUSH_CHANNEL_PREFIX_CATEGORY = "category-channel-";

    /**
     * Set true in onDestroy and never cleared afterwards; read through isActivityDestroyed.
     */
    private boolean mIsDestroyed = false;

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Request code passed to getErrorDialog when Play services is unavailable.
     */
    private final int RQS_GooglePlayServices = 11111;

    /**
     * Is this activity destroyed?
     *
     * @return state of activity
     */
    public boolean isActivityDestroyed() {
        return mIsDestroyed;
    }

    /**
     * Both setTitle overloads set the window title and also the support action bar title, so
     * getSupportActionBar must return a bar here.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        super.setTitle(title);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void setTitle(int titleId)
    {
        super.setTitle(titleId);
        getSupportActionBar().setTitle(titleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
    }

    @Override
    public void onBackPressed()
    {
        Logg.v(TAG, "----onBackPressed----");


        // The fragment in content_frame is cast to BaseFragment. If its onBackPressed returns true
        // the press is consumed and the activity stays. Otherwise the default handling runs, which
        // pops the back stack or finishes the activity.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (currentFragment != null) {
            boolean backPressHandled = ((BaseFragment) currentFragment).onBackPressed();
            if (backPressHandled) {
                Logg.d(TAG, "Back pressed handled inside the fragment");
            } else {
                Logg.d(TAG, "Back pressed handled by main activity");
                super.onBackPressed();
            }
        } else {
            // No fragment is in the container, so the default handling applies directly.
            super.onBackPressed();
        }
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the error dialog appears again each time the user returns while
        // Play services is unavailable.
        checkGooglePlayServicesInstalled();
    }
    protected void onDestroy() {
        mIsDestroyed = true;
        super.onDestroy();
    }


    protected void checkGooglePlayServicesInstalled() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {

            // getErrorDialog can return null for codes it cannot resolve. The catch turns that and
            // any other failure into a log entry instead of a crash.
            try {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, RQS_GooglePlayServices);
                errorDialog.show();
            } catch(Exception e)
            {
                Logg.e("Error: GooglePlayServiceUtil: ", ""+e);

            }


        }
    }

    /**
     * The channels this installation is subscribed to, copied so that unsubscribing while
     * iterating is safe.
     */
    private Set<String> getSubscriptions() {
        // A missing channels list gives an empty set, so both clear methods then send no
        // unsubscribe calls.
        List<String> channels = ParseInstallation.getCurrentInstallation().getList("channels");
        return channels == null ? new HashSet<String>() : new HashSet<String>(channels);
    }

    protected void clearPushSubscription() {
        Set<String> setOfAllSubscriptions = getSubscriptions();
        Iterator<String> iter = setOfAllSubscriptions.iterator();

        String subscription;

        while (iter.hasNext())
        {
            subscription = iter.next();
            // Each unsubscribe is sent asynchronously, and its outcome is not checked.
            ParsePush.unsubscribeInBackground(subscription);
        }
    }

    protected void clearPushSubscription(String prefix) {
        Set<String> setOfAllSubscriptions = getSubscriptions();
        Iterator<String> iter = setOfAllSubscriptions.iterator();

        String subscription;

        while (iter.hasNext())
        {
            subscription = iter.next();
            // Matches the prefix anywhere in the channel name. For example, the prefix
            // category-channel- matches the channel category-channel-news.
            if(subscription.contains(prefix))
            {
                ParsePush.unsubscribeInBackground(subscription);
            }
        }
    }


    public void sendPushNotificationToChannel(String channel, String notification){

        Logg.v(TAG, "sending PUSH notifiaction to:" + channel + " notification:"+ notification);


        ParsePush push = new ParsePush();
        push.setChannel(channel);
        push.setMessage(notification);
        // The send runs in the background, and no callback reports success or failure.
        push.sendInBackground();
    }

    public void sendPushNotificationToUser(String user, String notification){
        // The channel is username-channel- followed by the name returned by sanitizeUsername. The
        // category variant below appends the category unchanged.
        sendPushNotificationToChannel(PUSH_CHANNEL_PREFIX_USER+ UsernameUtil.sanitizeUsername(user), notification);
    }

    public void sendPushNotificationToCategory(String category, String notification){
        sendPushNotificationToChannel(PUSH_CHANNEL_PREFIX_CATEGORY+category, notification);
    }

    public void showProgressDialog()
    {
        // Every overload shows a non-indeterminate dialog with an empty title that the user can
        // cancel. The overloads differ only in message text and cancel listener.
        mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), false, true, null);
    }

    public void showProgressDialog(int text)
    {
        mProgressDialog = ProgressDialog.show(this, "", getResources().getString(text), false, true, null);
    }

    public void showProgressDialog(String text)
    {
        mProgressDialog = ProgressDialog.show(this, "", text, false, true, null);
    }

    public void showProgressDialog(OnCancelListener cancelListener)
    {
        mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), false, true, cancelListener);
    }

    public void showProgressDialog(OnCancelListener cancelListener, int text)
    {
        mProgressDialog = ProgressDialog.show(this, "", getResources().getString(text), false, true, cancelListener);
    }

    public void showProgressDialog(OnCancelListener cancelListener, String text)
    {
        mProgressDialog = ProgressDialog.show(this, "", text, false, true, cancelListener);
    }

    public void hideProgressDialog()
    {
        // The null check makes a repeated call, or a call when no dialog was shown, do nothing.
        if(mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog=null;
        }
    }
}
