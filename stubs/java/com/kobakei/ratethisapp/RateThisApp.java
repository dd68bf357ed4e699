/*
 * Launch count, first-launch time and an opt-out flag live in the rate_this_app preferences;
 * shouldShowRateDialog checks them against the Config, which starts at 7 days and 10 launches.
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the RateThisApp library. It counts the app's launches from its first one and,
 * once both the days and the launches of the Config have passed, asks the user to rate the app.
 * Yes and No end the asking; Cancel asks again at a later launch. Each answer goes to the
 * Callback.
 */
public class RateThisApp {

    private static Config config = new Config(7, 10);
    private static Callback callback;

    public static class Config {
        final int days;
        final int launches;

        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }
    }

    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }

    public static void init(Config newConfig) {
        config = newConfig;
    }

    public static void setCallback(Callback newCallback) {
        callback = newCallback;
    }

    /**
     * Counts one launch. The first one also records when the app was first started.
     */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("install_date")) {
            editor.putLong("install_date", System.currentTimeMillis());
        }
        editor.putInt("launch_times", prefs.getInt("launch_times", 0) + 1).apply();
    }

    public static boolean shouldShowRateDialog(Context context) {
        SharedPreferences prefs = prefs(context);
        long installedFor = System.currentTimeMillis() - prefs.getLong("install_date", System.currentTimeMillis());
        return !prefs.getBoolean("opt_out", false)
                && prefs.getInt("launch_times", 0) >= config.launches
                && installedFor >= TimeUnit.DAYS.toMillis(config.days);
    }

    public static void showRateDialogIfNeeded(Context context) {
        if (shouldShowRateDialog(context)) {
            new AlertDialog.Builder(context)
                    .setTitle("Rate this app")
                    .setMessage("If you enjoy using this app, would you mind taking a moment to rate it?")
                    .setPositiveButton("Rate now", (dialog, which) -> {
                        // Rate now only records the opt-out and calls the callback; the library
                        // also opens the app's store page.
                        prefs(context).edit().putBoolean("opt_out", true).apply();
                        if (callback != null) {
                            callback.onYesClicked();
                        }
                    })
                    .setNegativeButton("No, thanks", (dialog, which) -> {
                        prefs(context).edit().putBoolean("opt_out", true).apply();
                        if (callback != null) {
                            callback.onNoClicked();
                        }
                    })
                    .setNeutralButton("Later", (dialog, which) -> {
                        if (callback != null) {
                            callback.onCancelClicked();
                        }
                    })
                    .show();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_this_app", Context.MODE_PRIVATE);
    }
}
