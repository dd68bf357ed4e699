/*
 * Gives Preference its context in onCreate, which runs before any of the app's activities,
 * services or receivers are created.
 */
package com.solrivik.radiotuner;

import android.app.Application;

/**
 * Hands the application context to Preference, which the screens and receivers build with no
 * Context of their own.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Preference.init(this);
    }
}
