/*
 * Lets the user set or clear a daily wake-up alarm that fires MyBroadcastReceiver with the index
 * of a chosen station. Tapping the station button fetches the station list for the stored country
 * through Volley and shows the names in a dialog, and a row tap keeps its index in itemPosition.
 * Tapping the time button opens a 24-hour picker that fills selected_hours and selected_minute.
 * The on button stores the alarm flag and time text in Preference and schedules a repeating
 * RTC_WAKEUP alarm from those fields. The off button clears both preferences and cancels the alarm
 * through the shared request code.
 */
package com.solrivik.radiotuner.activities.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.solrivik.radiotuner.Preference;
import com.solrivik.radiotuner.R;
import com.solrivik.radiotuner.models.ItemRadio;
import com.solrivik.radiotuner.services.MyBroadcastReceiver;
import com.solrivik.radiotuner.utils.Constant;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * itemPosition, selected_hours and selected_minute start at 0 and change only through the list and
 * picker callbacks, so pressing on before using either schedules 0:00 with the first station row.
 */
public class AlarmFragment extends Fragment {
    Button ed_time, ed_station, btn_off, btn_on;
    ArrayList<String> arrayList;
    ArrayList<ItemRadio> radioArrayList;
    ListView listView;
    View alarm_v, timer_v;
    Dialog dialog;
    ProgressDialog progressDialog;
    final Preference prefs = new Preference();
    int selected_hours, selected_minute;
    int itemPosition;
    /**
     * Created on the first station request and reused by later ones until onDestroy stops it.
     */
    RequestQueue queue;

    /**
     * Forces the window's soft-input state to hidden and, when a focused view with a window token
     * exists, hides the keyboard from it. The context must be an Activity; any exception, such as
     * from a null or non-Activity context, is printed and swallowed.
     */
    public static void hideKeyboard(Context context) {
        try {
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (((Activity) context).getCurrentFocus() != null && ((Activity) context).getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_alarm, container, false);
        hideKeyboard(getActivity());
        ed_time = root.findViewById(R.id.alarm_ed_time);
        btn_on = root.findViewById(R.id.alarm_on);
        arrayList = new ArrayList<>();
        radioArrayList = new ArrayList<>();
        alarm_v = root.findViewById(R.id.alarm_view);
        timer_v = root.findViewById(R.id.timer_view);
        btn_off = root.findViewById(R.id.alarm_off);
        ed_station = root.findViewById(R.id.alarm_ed_station);

// Highlight the stored alarm state on initialize..........
        if (prefs.isBooleanPreference("alarm")) {
            // Yellow marks the active choice: the on button with alarm_v, or the off button with
            // timer_v. Both listeners below repeat these pairings, so change all three places
            // together.
            btn_on.setTextColor(Color.parseColor("#FFEB3B"));
            btn_off.setTextColor(Color.parseColor("#FFFFFF"));
            alarm_v.setBackgroundColor(Color.parseColor("#FFEB3B"));
            timer_v.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            btn_off.setTextColor(Color.parseColor("#FFEB3B"));
            btn_on.setTextColor(Color.parseColor("#FFFFFF"));
            timer_v.setBackgroundColor(Color.parseColor("#FFEB3B"));
            alarm_v.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

// Listener................
        btn_on.setOnClickListener(view -> {
            // The time preference holds the button text as shown, such as "7:5", while the alarm
            // itself is scheduled from selected_hours and selected_minute.
            prefs.setBooleanpreference("alarm", true);
            prefs.setStringpreference("time", ed_time.getText().toString());
            btn_on.setTextColor(Color.parseColor("#FFEB3B"));
            btn_off.setTextColor(Color.parseColor("#FFFFFF"));
            alarm_v.setBackgroundColor(Color.parseColor("#FFEB3B"));
            timer_v.setBackgroundColor(Color.parseColor("#FFFFFF"));
            Intent intent = new Intent(getContext(), MyBroadcastReceiver.class);
            // The receiver gets the list index of the last tapped station row.
            intent.putExtra("itemPosition", itemPosition);
            // The off listener must use the same request code and receiver class to find this
            // PendingIntent. Extras are not part of the match, so it can cancel without
            // itemPosition; FLAG_UPDATE_CURRENT puts the station picked now into an existing one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 234324243, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The first trigger is today at the chosen hour and minute, seconds zeroed, or
            // tomorrow if that moment has already passed; then every INTERVAL_DAY after.
            calendar.set(Calendar.HOUR_OF_DAY, selected_hours);
            calendar.set(Calendar.MINUTE, selected_minute);
            calendar.set(Calendar.SECOND, 0);
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                // Example: at 08:30 with 07:15 picked, today 07:15:00 has passed, so the first
                // trigger is tomorrow at 07:15; with 09:00 picked it stays today.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            Toast.makeText(getActivity(), getString(R.string.alarm_set_in) + selected_hours + ":" + selected_minute, Toast.LENGTH_LONG).show();
        });


        btn_off.setOnClickListener(view -> {
            // Both preferences are reset first, so the next onCreateView highlights off.
            prefs.setBooleanpreference("alarm", false);
            prefs.setStringpreference("time", "");
            btn_off.setTextColor(Color.parseColor("#FFEB3B"));
            btn_on.setTextColor(Color.parseColor("#FFFFFF"));
            timer_v.setBackgroundColor(Color.parseColor("#FFEB3B"));
            alarm_v.setBackgroundColor(Color.parseColor("#FFFFFF"));
            Intent intent = new Intent(getActivity(), MyBroadcastReceiver.class);
            // With flags 0 this returns the PendingIntent matching the on listener's request code
            // and receiver class if one exists, otherwise a new one. Either way,
            // AlarmManager.cancel matches the scheduled alarm by intent and request code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 234324243, intent, 0);
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            // Cancelling the PendingIntent invalidates it, and AlarmManager.cancel then removes
            // any alarm whose intent matches.
            pendingIntent.cancel();
            alarmManager.cancel(pendingIntent);
        });

        ed_station.setOnClickListener((view) -> {
            // Falls back to Canada when no country has been stored.
            String country = prefs.getStringpreference("country", "Canada");
            // The request starts before dialog and listView exist. Volley delivers the response on
            // the main thread after this listener returns, and by then both are assigned.
            RadioTask(country);
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_list_station);
            listView = dialog.findViewById(R.id.list);
            // Each tap builds a new dialog, so the row listener binds to that dialog's list.
            listView.setOnItemClickListener((parent, view1, position, id) -> {
                // The row index is the station's position in the response array, which is also the
                // order the names list is filled in.
                itemPosition = position;
                String itemValue = (String) listView.getItemAtPosition(position);
                ed_station.setText(itemValue);
                dialog.cancel();
            });
        });

        // Key events are ignored and no cursor shows, so the time comes only from the picker.
        ed_time.setOnKeyListener(null);
        ed_time.setCursorVisible(false);
        ed_time.setOnClickListener(view -> {

            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            TimePickerDialog mTimePicker;
            mTimePicker = new TimePickerDialog(getActivity(), (timePicker, selectedHour, selectedMinute) -> {
                // Hour and minute are written as plain numbers, so 7 and 5 read "7:5".
                ed_time.setText(selectedHour + ":" + selectedMinute);
                selected_hours = selectedHour;
                selected_minute = selectedMinute;
            }, hour, minute, true);//Yes 24 hour time
            mTimePicker.setTitle(getString(R.string.select_time));
            mTimePicker.show();
        });

        return root;
    }


    /**
     * Clears both lists and queues a GET for the stations of country (Canada when null) on the
     * shared queue. It then shows a non-cancelable progress dialog. The response listener fills
     * the names list, sets the station dialog's adapter and dismisses the progress dialog.
     */
    private void RadioTask(String country) {
        // Each tap lists the stations anew.
        arrayList.clear();
        radioArrayList.clear();
        JsonArrayRequest jsonArrayRequest = null;
        if (country != null) {
            jsonArrayRequest = new JsonArrayRequest(Constant.api_url + "stations/bycountry/" + country,
                    response -> {
                        // Each element needs stationuuid, name, favicon and url. If one is
                        // missing, getString throws JSONException, that element is skipped and the
                        // loop goes on.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                ItemRadio item_radio = new ItemRadio();
                                item_radio.setId(String.valueOf(i));
                                item_radio.setRadio_id(jsonObject.getString("stationuuid"));
                                item_radio.setRadio_name(jsonObject.getString("name"));
                                item_radio.setRadio_image(jsonObject.getString("favicon"));
                                item_radio.setRadio_url(jsonObject.getString("url"));
                                radioArrayList.add(item_radio);
                                // The shared Constant.item_radio is replaced with everything
                                // parsed so far, so after the loop it holds the same stations as
                                // radioArrayList in row order.
                                Constant.item_radio.clear();
                                Constant.item_radio.addAll(radioArrayList);
                                arrayList.add(item_radio.getRadio_name());
                                // The first parsed station shows the station dialog and dismisses
                                // the progress dialog. Each later one sets a new adapter over the
                                // same growing arrayList.
                                ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_listview, R.id.list_content, arrayList);
                                listView.setAdapter(adapter);
                                dialog.show();
                                progressDialog.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Also when the country has no stations.
                        progressDialog.dismiss();
                    }, error -> {
                // Release the non-cancelable progress dialog
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            );
        } else {
            // Same parsing and display as the country branch, with Canada fixed in the URL.
            jsonArrayRequest = new JsonArrayRequest(Constant.api_url + "stations/bycountry/Canada",
                    response -> {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                ItemRadio item_radio = new ItemRadio();
                                item_radio.setId(String.valueOf(i));
                                item_radio.setRadio_id(jsonObject.getString("stationuuid"));
                                item_radio.setRadio_name(jsonObject.getString("name"));
                                item_radio.setRadio_image(jsonObject.getString("favicon"));
                                item_radio.setRadio_url(jsonObject.getString("url"));
                                arrayList.add(item_radio.getRadio_name());
                                ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_listview, R.id.list_content, arrayList);
                                listView.setAdapter(adapter);
                                dialog.show();
                                progressDialog.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        progressDialog.dismiss();
                    }, error -> {
                // Release the non-cancelable progress dialog
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
            );
        }

// Add the request to the RequestQueue, one for the screen.
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        queue.add(jsonArrayRequest);
        // It is created after queuing but still before any response, because responses reach the
        // main thread only after this method returns. Because it is non-cancelable, only the
        // listeners dismiss it.
        progressDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        progressDialog.setMessage("Load Stations");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();
    }

    @Override
    public void onDestroy() {
        // Drops a pending station list, whose listener needs the activity, and the queue's threads.
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
        super.onDestroy();
    }
}
