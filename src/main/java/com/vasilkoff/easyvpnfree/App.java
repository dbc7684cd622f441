/*
 * Keeps the running Application in a static field for code without a Context, such as
 * TotalTraffic, and creates the analytics client once per process.
 */
package com.vasilkoff.easyvpnfree;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

public class App extends Application {

    private static App instance;

    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Null before onCreate runs.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
}
