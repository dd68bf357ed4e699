/*
 * Builder methods return this unchanged; check does nothing.
 */
package com.solrivik.radiotuner;

import android.app.Activity;

/**
 * Stand-in for the app's GDPR consent check with the AdMob consent service. That service is not
 * available here: no consent form is shown and no ad is personalised.
 */
public class GDPR {

    public GDPR(Activity activity) {
    }

    public GDPR withContextAndActivty(Activity activity) {
        return this;
    }

    public GDPR withPublisherIds(String... publisherIds) {
        return this;
    }

    public void check() {
    }
}
