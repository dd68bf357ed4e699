/*
 * Handles the alarm broadcast by clearing the stored alarm state and opening MainActivity at the
 * stored station position. clickPlay picks a station from the shared Constant.item_radio list and
 * sends RadioPlayerService either a PLAY or a TOGGLE_PLAYPAUSE action. Before the lookup, it
 * writes Constant.radio_type and Constant.position, which are shared state.
 */
package com.solrivik.radiotuner.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.solrivik.radiotuner.Preference;
import com.solrivik.radiotuner.R;
import com.solrivik.radiotuner.activities.MainActivity;
import com.solrivik.radiotuner.models.ItemRadio;
import com.solrivik.radiotuner.utils.Constant;

public class MyBroadcastReceiver extends BroadcastReceiver {
    final Preference prefs = new Preference();
    MediaPlayer mp;

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, R.string.drawer_alarm, Toast.LENGTH_LONG).show();
        // Marks the alarm as used: the flag is cleared and the stored time emptied.
        prefs.setBooleanpreference("alarm", false);
        prefs.setStringpreference("time", "");

        Intent startActivity = new Intent();
        startActivity.setClass(context, MainActivity.class);
        // A receiver has no activity task of its own, so the new-task flag is needed to start an
        // activity from here.
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The alarm intent's itemPosition is passed on as pos, and defaults to 0.
        startActivity.putExtra("pos", intent.getIntExtra("itemPosition", 0));
        context.startActivity(startActivity);


    }

    /**
     * position must be a valid index into Constant.item_radio. With no service instance, one is
     * created and told to play. A different radio_id, or no playing station, reinitializes the
     * service and plays, while the same radio_id toggles play and pause.
     */
    public void clickPlay(int position, Boolean radio_type, Context context) {
        Constant.radio_type = radio_type;
        Constant.position = position;

        ItemRadio objItem = Constant.item_radio.get(Constant.position);
        Intent serviceIntent = new Intent(context, RadioPlayerService.class);

        if (RadioPlayerService.getInstance() == null) {
            // new instance of service
            RadioPlayerService.createInstance()
                    .initialize(context, objItem);
            serviceIntent.setAction("com.solrivik.radiotuner.action.PLAY");
        } else {

            // compare played station with item click
            if (RadioPlayerService.getInstance().getPlayingRadioStation() != null) {

                // different stations? reset player
                if (!objItem.getRadio_id().equals(RadioPlayerService.getInstance()
                        .getPlayingRadioStation().getRadio_id())) {

                    RadioPlayerService.getInstance()
                            .initialize(context, objItem);
                    serviceIntent.setAction("com.solrivik.radiotuner.action.PLAY");

                } else {
                    // same station? play toggle
                    serviceIntent.setAction("com.solrivik.radiotuner.action.TOGGLE_PLAYPAUSE");
                }
            } else {
                RadioPlayerService.getInstance()
                        .initialize(context, objItem);
                serviceIntent.setAction("com.solrivik.radiotuner.action.PLAY");
            }
        }

        context.startService(serviceIntent);

    }
}
