/*
 * Wraps one private SharedPreferences file, radio_tuner, behind a static context that
 * MyApplication sets through init, so every Preference built with new reads and writes the same
 * store. The sleep timer is three keys written together, and setCheckSleepTime turns it off once
 * its end time has passed. The generic getters and setters serve other flags and strings by key.
 */
package com.solrivik.radiotuner;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

/**
 * The app's stored settings: the sleep timer, the alarm and the chosen country.
 */
public class Preference {

    /**
     * Every read and write below goes through this, so init must have run first.
     */
    private static Context context;

    public static void init(Context appContext) {
        // Only the application context is kept, so a screen passed in is not held after it closes.
        context = appContext.getApplicationContext();
    }

    // Read on each use: receivers are built before the Application hands over its context.
    private SharedPreferences sharedPreferences() {
        return context.getSharedPreferences("radio_tuner", Context.MODE_PRIVATE);
    }

    /**
     * All three keys go in one edit, so they change together; apply updates memory at once and
     * writes the file in the background.
     */
    public void setSleepTime(boolean isOn, long endTime, int id) {
        sharedPreferences().edit()
                .putBoolean("sleep_on", isOn)
                .putLong("sleep_time", endTime)
                .putInt("sleep_id", id)
                .apply();
    }

    public boolean getIsSleepTimeOn() {
        return sharedPreferences().getBoolean("sleep_on", false);
    }

    public long getSleepTime() {
        return sharedPreferences().getLong("sleep_time", 0);
    }

    public int getSleepID() {
        return sharedPreferences().getInt("sleep_id", 0);
    }

    /**
     * Readies the timer: one whose end time has passed is turned off.
     */
    public void setCheckSleepTime() {
        // For example, an end time 1,000 ms before now resets the timer to off, 0, 0; a timer
        // already off is left as stored.
        if (getIsSleepTimeOn() && getSleepTime() <= System.currentTimeMillis()) {
            setSleepTime(false, 0, 0);
        }
    }

    public boolean isBooleanPreference(String key) {
        // A key that was never stored reads as false.
        return sharedPreferences().getBoolean(key, false);
    }

    public void setBooleanpreference(String key, boolean value) {
        sharedPreferences().edit().putBoolean(key, value).apply();
    }

    public String getStringpreference(String key, String defaultValue) {
        // defaultValue is returned when the key was never stored.
        return sharedPreferences().getString(key, defaultValue);
    }

    public void setStringpreference(String key, String value) {
        sharedPreferences().edit().putString(key, value).apply();
    }

    public int getFirstColor() {
        return ContextCompat.getColor(context, R.color.accent);
    }

    public int getSecondColor() {
        return ContextCompat.getColor(context, R.color.primary);
    }
}
