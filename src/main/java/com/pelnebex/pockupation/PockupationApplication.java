/*
 * Runs once for the process before any activity, so every screen can query Parse and use
 * MyVolley.getRequestQueue, which throws until init has run.
 */
package com.pelnebex.pockupation;

import android.app.Application;

import com.pelnebex.pockupation.data.PCCategory;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.data.PCReview;
import com.pelnebex.pockupation.data.PCUser;
import com.pelnebex.pockupation.util.MyVolley;
import com.parse.Parse;
import com.parse.ParseObject;

/**
 * Registers the Parse subclasses, connects Parse to the server named in the settings and makes
 * the Volley queue.
 */
public class PockupationApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The four subclasses are registered before Parse.initialize, so queries on them return
        // PCJob, PCUser, PCReview and PCCategory objects.
        ParseObject.registerSubclass(PCJob.class);
        ParseObject.registerSubclass(PCUser.class);
        ParseObject.registerSubclass(PCReview.class);
        ParseObject.registerSubclass(PCCategory.class);
        // The application id, client key and server address come from string resources.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        MyVolley.init(this);
    }
}
