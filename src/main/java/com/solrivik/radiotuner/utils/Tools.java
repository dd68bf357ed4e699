/*
 * Small helpers: a network check that needs a Context, and static conversions between time
 * strings, milliseconds and the percentages of a seek bar.
 */
package com.solrivik.radiotuner.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Tools {

    private final Context context;

    public Tools(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * "HH:MM" as hours and minutes, in milliseconds: "01:30" gives 5,400,000.
     */
    public long convertToMilliSeconds(String time) {
        // Needs at least one colon: a string without one fails on parts[1], and a part that is not
        // a number fails to parse.
        String[] parts = time.split(":");
        return TimeUnit.HOURS.toMillis(Long.parseLong(parts[0])) + TimeUnit.MINUTES.toMillis(Long.parseLong(parts[1]));
    }

    /**
     * A duration written as "MM:SS" or "HH:MM:SS", in milliseconds. Null or empty gives 0.
     */
    public static long calculateTime(String duration) {
        long seconds = 0;
        if (duration != null && !duration.isEmpty()) {
            // Each part multiplies the running total by 60 before it is added, so 1:02:03 gives (1
            // × 60 + 2) × 60 + 3 = 3723 seconds, or 3,723,000 ms; a single part such as 45 is just
            // seconds.
            for (String part : duration.split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        }
        return TimeUnit.SECONDS.toMillis(seconds);
    }

    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        // Multiplying before dividing keeps precision: 30,000 of 120,000 gives 25, and a total of
        // zero or less gives 0 rather than dividing by zero.
        return totalDuration <= 0 ? 0 : (int) (currentDuration * 100 / totalDuration);
    }

    public static long getSeekFromPercentage(int percentage, long totalDuration) {
        // The inverse of the above: 25 percent of 120,000 gives 30,000.
        return totalDuration * percentage / 100;
    }

    /**
     * Milliseconds as "M:SS", or "H:MM:SS" from one hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        // Modulo 60 keeps minutes and seconds within their unit: 3,723,000 ms gives 1 hour, 62 %
        // 60 = 2 minutes and 3 seconds, shown as 1:02:03, while 125,000 ms shows as 2:05.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device's locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
