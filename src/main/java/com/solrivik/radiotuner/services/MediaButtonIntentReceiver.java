/*
 * Turns hardware media-button presses into a play/pause toggle for RadioPlayerService, but only
 * while that service has an instance.
 */
package com.solrivik.radiotuner.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solrivik.radiotuner.R;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The toast shows for every broadcast this receiver gets, before the action is checked.
        Toast.makeText(context, R.string.received, Toast.LENGTH_SHORT).show();

        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) return;

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) return;

        // toggle playback on key press while the player service exists
        int keyAction = event.getAction();
        if (keyAction == KeyEvent.ACTION_DOWN && RadioPlayerService.getInstance() != null) {
            Intent i = new Intent(context, RadioPlayerService.class);
            i.setAction("com.solrivik.radiotuner.action.TOGGLE_PLAYPAUSE");
            context.startService(i);
        }

        // Reached for key down and key up alike; on an ordered broadcast, this keeps
        // lower-priority receivers from getting it.
        abortBroadcast();
    }

}
