/*
 * Handles the sleep timer's broadcast through Preference and RadioPlayerService.
 */
package com.solrivik.radiotuner.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrivik.radiotuner.Preference;
import com.solrivik.radiotuner.services.RadioPlayerService;

/**
 * The sleep timer's alarm: it clears the timer and stops playback.
 */
public class SleepTimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared first, so the stored timer is off even when nothing is playing.
        new Preference().setSleepTime(false, 0, 0);
        if (RadioPlayerService.getInstance() != null) {
            // The stop runs in the started service's onStartCommand, which releases the player and
            // ends the service.
            Intent stop = new Intent(context, RadioPlayerService.class);
            stop.setAction(RadioPlayerService.ACTION_STOP);
            context.startService(stop);
        }
    }
}
