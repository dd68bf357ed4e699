/*
 * Runs a sleep timer: the user picks hours and minutes, and a one-shot exact RTC_WAKEUP alarm is
 * set to fire SleepTimeReceiver that long from now. The on flag, the absolute end time and the
 * alarm's request code are kept in Preference. With them the screen can rebuild its state, and a
 * later reset or new timer can cancel the same PendingIntent. While the timer is on, a main-thread
 * Handler redraws the remaining time every second until the end time passes or the flag goes off.
 */
package com.solrivik.radiotuner.activities.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solrivik.radiotuner.Preference;
import com.solrivik.radiotuner.R;
import com.solrivik.radiotuner.utils.SleepTimeReceiver;
import com.solrivik.radiotuner.utils.Tools;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class TimerFragment extends Fragment {
    Button btn_ok, btn_reset;
    final Preference prefs = new Preference();
    /**
     * Carries the countdown ticks on the main thread; settimer and onDestroyView clear its queue.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    TextView txt_displaytime;
    RelativeLayout rl_timer;
    LinearLayout ll_number_picker;
    View v_ok, v_reset;
    Tools tools;
    NumberPicker num_hours, num_min;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_timer, container, false);
// Ready for sleep time if sleep is not on
        prefs.setCheckSleepTime();
        btn_ok = root.findViewById(R.id.timer_ok);
        btn_reset = root.findViewById(R.id.timer_reset);
        v_ok = root.findViewById(R.id.ok_view);
        v_reset = root.findViewById(R.id.reset_view);
        rl_timer = root.findViewById(R.id.timer_rl);
        ll_number_picker = root.findViewById(R.id.ll_number_picker);
        txt_displaytime = root.findViewById(R.id.txt_displaytime);
        tools = new Tools(getActivity());
        num_hours = root.findViewById(R.id.number_pic_hours);
        num_min = root.findViewById(R.id.number_pic_min);
        // Durations range from 0:01 to 10:55, since hours go 0 to 10 and minutes 1 to 55.
        num_hours.setMinValue(0);
        num_hours.setMaxValue(10);
        num_min.setMaxValue(55);
        num_min.setMinValue(1);
// Time on initialize................
        if (prefs.getIsSleepTimeOn()) {
            ll_number_picker.setVisibility(View.GONE);
            txt_displaytime.setVisibility(View.VISIBLE);
            btn_ok.setTextColor(Color.parseColor("#FFEB3B"));
            btn_reset.setTextColor(Color.parseColor("#FFFFFF"));
            v_ok.setBackgroundColor(Color.parseColor("#FFEB3B"));
            v_reset.setBackgroundColor(Color.parseColor("#FFFFFF"));
            updateTimer(txt_displaytime, prefs.getSleepTime());
        } else {
            ll_number_picker.setVisibility(View.VISIBLE);
            txt_displaytime.setVisibility(View.GONE);
            btn_reset.setTextColor(Color.parseColor("#FFEB3B"));
            btn_ok.setTextColor(Color.parseColor("#FFFFFF"));
            v_reset.setBackgroundColor(Color.parseColor("#FFEB3B"));
            v_ok.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        btn_reset.setOnClickListener(view -> {
            Intent i = new Intent(getActivity(), SleepTimeReceiver.class);
            // Built with the stored request code and receiver class, this matches the
            // PendingIntent that settimer scheduled, so both cancel calls reach that alarm.
            PendingIntent pi = PendingIntent.getBroadcast(getActivity(), prefs.getSleepID(), i, PendingIntent.FLAG_ONE_SHOT);// use the same SleepID
            AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            pi.cancel();
            am.cancel(pi);
            // Turning the flag off also ends the countdown: its next tick checks the flag and
            // posts no more.
            prefs.setSleepTime(false, 0L, 0);
            btn_reset.setTextColor(Color.parseColor("#FFEB3B"));
            btn_ok.setTextColor(Color.parseColor("#FFFFFF"));
            v_reset.setBackgroundColor(Color.parseColor("#FFEB3B"));
            v_ok.setBackgroundColor(Color.parseColor("#FFFFFF"));
            txt_displaytime.setVisibility(View.GONE);
            ll_number_picker.setVisibility(View.VISIBLE);
        });
        btn_ok.setOnClickListener(view -> {

            settimer();
            btn_ok.setTextColor(Color.parseColor("#FFEB3B"));
            btn_reset.setTextColor(Color.parseColor("#FFFFFF"));
            v_ok.setBackgroundColor(Color.parseColor("#FFEB3B"));
            v_reset.setBackgroundColor(Color.parseColor("#FFFFFF"));

        });

        return root;
    }


    /**
     * Builds an "HH:MM" string from the pickers, so 1 and 5 give "01:05". It converts that with
     * tools and adds the current time to get the absolute end time.
     */
    public void settimer() {
        String h = String.valueOf(num_hours.getValue());
        String min = String.valueOf(num_min.getValue());
        if (h.length() == 1) {
            h = "0" + h;
        }
        if (min.length() == 1) {
            min = "0" + min;
        }
        String time = h + ":" + min;
        final long sleep_time = tools.convertToMilliSeconds(time) + System.currentTimeMillis();
        // Request code from 0 to 99, stored so that reset can rebuild the matching PendingIntent.
        int sleep_id = new Random().nextInt(100);
        Intent intent = new Intent(getActivity(), SleepTimeReceiver.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // A running timer's alarm, under the stored ID, is cancelled as reset does, so the new
        // timer replaces it.
        PendingIntent running = PendingIntent.getBroadcast(getActivity(), prefs.getSleepID(), intent, PendingIntent.FLAG_ONE_SHOT);
        running.cancel();
        alarmManager.cancel(running);
        // This must follow the cancel above, because it overwrites the stored ID that the cancel
        // reads.
        prefs.setSleepTime(true, sleep_time, sleep_id);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), sleep_id, intent, PendingIntent.FLAG_ONE_SHOT);// ID for SleepID
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, sleep_time, pendingIntent);
        txt_displaytime.setVisibility(View.VISIBLE);
        ll_number_picker.setVisibility(View.GONE);
        // The countdown of the timer before goes, so one loop runs.
        handler.removeCallbacksAndMessages(null);
        updateTimer(txt_displaytime, prefs.getSleepTime());

    }

    /**
     * Shows diff as HH:MM:SS and, while it is positive, reposts itself every 1000 ms, rereading
     * the end time from Preference. Example: 3,725,000 ms gives 1 h, 62 % 60 = 2 min and 3725 % 60
     * = 5 s, shown as "01:02:05". At zero or below, or once the flag is off, no tick is posted and
     * the last text stays.
     */
    private void updateTimer(final TextView txtTimer, final long sleepTime) {
        long diff = sleepTime - System.currentTimeMillis();
        if (diff > 0) {
            txtTimer.setText(String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(diff), TimeUnit.MILLISECONDS.toMinutes(diff) % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(diff) % TimeUnit.MINUTES.toSeconds(1)));
            handler.postDelayed(() -> {
                if (prefs.getIsSleepTimeOn()) {
                    updateTimer(txtTimer, prefs.getSleepTime());
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        // The countdown holds the views; onCreateView starts it again for a running timer.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
