/*
 * Every method ignores its arguments and does nothing.
 */
package com.solrivik.radiotuner;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the app's AdMob ads (banner and interstitial). The ad service is not available
 * here, so no ad is loaded or shown and the app runs on without one.
 */
public class Ads {

    public void BannerAd(Activity activity, FrameLayout adContainerView) {
    }

    public void Interstitialload(Activity activity) {
    }

    public void showInd(Activity activity) {
    }
}
