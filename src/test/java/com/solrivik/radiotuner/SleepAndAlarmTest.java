/*
 * Tests the player's sleep timer, the alarm and timer tabs of the alarm screen, and what their
 * pending intents do when fired. setUp takes the shadow AlarmManager, and the tests check the next
 * scheduled alarm's trigger time, interval and target receiver. Firing an alarm means sending its
 * PendingIntent, idling the main looper, then delivering service intents so the player reacts. The
 * timer's on flag and end time live in Preference and are read through fresh Preference objects.
 */
package com.solrivik.radiotuner;

import static com.solrivik.radiotuner.AppDriver.rowNames;
import static com.solrivik.radiotuner.AppDriver.text;
import static com.solrivik.radiotuner.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.solrivik.radiotuner.activities.AlarmActivity;
import com.solrivik.radiotuner.activities.MainActivity;
import com.solrivik.radiotuner.services.MyBroadcastReceiver;
import com.solrivik.radiotuner.utils.Constant;
import com.solrivik.radiotuner.utils.SleepTimeReceiver;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sleep timer, the Alarm and Timer screen, and their receivers. */
@RunWith(RobolectricTestRunner.class)
public class SleepAndAlarmTest extends AppTest {

    ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // Taken once per test from the application context; every alarm assertion below reads
        // through this shadow.
        alarms = shadowOf((AlarmManager) driver.app.getSystemService(Context.ALARM_SERVICE));
    }

    void playMapleLeaf() {
        activity = driver.launch();
        RecyclerView local = activity.findViewById(R.id.local_recyclerView);
        waitFor("Local stations", () -> local.getChildCount() > 0);
        // The row is found by name and tapped, and the intents are delivered so the service starts
        // the stream.
        local.getChildAt(rowNames(local).indexOf("Maple Leaf FM")).performClick();
        driver.deliverServiceIntents();
        waitFor("playing", () -> Constant.simpleExoPlayer.isPlaying());
    }

    /** Asserts that the next alarm is set for the given time from now, as the clock ran meanwhile. */
    void assertAlarmIn(long millis, long before) {
        long at = alarms.peekNextScheduledAlarm().triggerAtTime;
        // The trigger must lie between the start time plus the delay and now plus the delay. For
        // one minute started at t, any value from t+60000 to now+60000 passes.
        assertTrue(at >= before + millis && at <= System.currentTimeMillis() + millis);
    }

    /** The player's timer button: with no timer on, the minutes dialog, set to the given minutes. */
    void setSleepTimer(int minutes) {
        activity.findViewById(R.id.img_timer).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The IndicatorSeekBar is the first child of frameLayout, and its inner SeekBar is its own
        // first child. Progress is zero-based, so 90 minutes is progress 89.
        IndicatorSeekBar minutesBar = (IndicatorSeekBar) ((android.view.ViewGroup) dialog.findViewById(R.id.frameLayout)).getChildAt(0);
        ((SeekBar) minutesBar.getChildAt(0)).setProgress(minutes - 1);
        assertEquals(minutes + " min", ((TextView) dialog.findViewById(R.id.txt_minutes)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sleepTimerShowsItsTimeStopsAndWhenItFiresStopsPlayback() throws Exception {
        playMapleLeaf();
        long before = System.currentTimeMillis();
        setSleepTimer(1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm's pending intent targets SleepTimeReceiver.
        assertEquals(SleepTimeReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertAlarmIn(60_000, before);

        // With a timer running, the same button opens a dialog showing the time left. For a
        // one-minute timer it reads 00:01:00 or 00:00:5x, depending on the time elapsed.
        activity.findViewById(R.id.img_timer).performClick();
        AlertDialog running = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) running.findViewById(R.id.txt_time)).getText().toString().matches("00:00:5\\d|00:01:00"));
        // This dialog's positive button cancels the timer: no alarm remains and the stored flag is
        // off.
        running.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(new Preference().getIsSleepTimeOn());

        setSleepTimer(1);
        // Sending the pending intent fires the receiver as the alarm would. The player is then
        // released and the bar's play control shows again.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        driver.deliverServiceIntents();
        assertNull(Constant.simpleExoPlayer);
        assertFalse(new Preference().getIsSleepTimeOn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_play_collapse).getVisibility());
    }

    @Test
    public void sleepMinutesBecomeHoursAndMinutes() {
        playMapleLeaf();
        long before = System.currentTimeMillis();
        setSleepTimer(90);
        // 90 minutes must schedule the alarm 90 * 60000 = 5,400,000 ms ahead.
        assertAlarmIn(90 * 60_000, before);
    }

    @Test
    public void sleepTimerWhoseEndHasPassedIsOffAtStart() {
        // A stored timer whose end lies a second in the past must read as off once the app starts.
        // The timer button then opens the minutes dialog, the one holding frameLayout.
        new Preference().setSleepTime(true, System.currentTimeMillis() - 1000, 7);
        playMapleLeaf();
        assertFalse(new Preference().getIsSleepTimeOn());
        activity.findViewById(R.id.img_timer).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.frameLayout) != null);
    }

    AlarmActivity openAlarmScreen() {
        activity.findViewById(R.id.navigation_alarm).performClick();
        // The alarm screen is built from the recorded intent, because Robolectric does not launch
        // started activities.
        return Robolectric.buildActivity(AlarmActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** The alarm screen's station field, tapped: the dialog with the country's stations. */
    ListView pickStation(AlarmActivity alarmScreen) {
        alarmScreen.findViewById(R.id.alarm_ed_station).performClick();
        // The list is filled only after the country's stations load, so the test waits for the
        // dialog that holds it.
        waitFor("the station list", () -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.list);
    }

    @Test
    public void alarmPicksTimeAndStationAndWhenItFiresPlaysThatStation() throws Exception {
        activity = driver.launch();
        AlarmActivity alarmScreen = openAlarmScreen();

        // a minute ago: the alarm is for tomorrow
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -1);
        int hour = past.get(Calendar.HOUR_OF_DAY), minute = past.get(Calendar.MINUTE);
        alarmScreen.findViewById(R.id.alarm_ed_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field shows hour and minute unpadded, so 07:05 reads "7:5".
        assertEquals(hour + ":" + minute, text(alarmScreen, R.id.alarm_ed_time));

        ListView stations = pickStation(alarmScreen);
        // The country's list has ten stations, and row 2 is Maple Leaf FM.
        assertEquals(10, stations.getCount());
        stations.performItemClick(null, 2, 2);
        assertEquals("Maple Leaf FM", text(alarmScreen, R.id.alarm_ed_station));

        alarmScreen.findViewById(R.id.alarm_on).performClick();
        assertEquals("Alarm set at " + hour + ":" + minute, ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The trigger must be in the future and at most a day ahead, which a time a minute ago
        // meets only once moved to the next day. The alarm repeats daily.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() && alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        assertEquals(MyBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // another station, and On again: the list is the country's once, and the alarm plays it
        stations = pickStation(alarmScreen);
        assertEquals(10, stations.getCount());
        // Position 3 becomes the alarm's station, and firing the alarm must carry that position.
        stations.performItemClick(null, 3, 3);
        alarmScreen.findViewById(R.id.alarm_on).performClick();
        alarm = alarms.peekNextScheduledAlarm();

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The fired receiver starts the main screen instead of playing by itself. Its intent
        // carries the picked position in "pos", and the new activity plays from that.
        Intent opened = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(3, opened.getIntExtra("pos", -1));
        // A second MainActivity is built from that intent, as the system would launch it, and it
        // plays Ottawa Classical, the station at position 3.
        MainActivity woken = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        driver.deliverServiceIntents();
        waitFor("the alarm's station playing", () -> Constant.simpleExoPlayer.isPlaying());
        assertEquals("Ottawa Classical", text(woken, R.id.txt_radio_name));

        // Off cancels the alarm and clears the stored "alarm" flag.
        alarmScreen.findViewById(R.id.alarm_off).performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(new Preference().isBooleanPreference("alarm"));
    }

    @Test
    public void alarmStationListOfACountryWithNoStationsLetsTheScreenGo() {
        // The country has no stations, yet the loading dialog shown by the station field must
        // still close, so the screen is not left blocked.
        new Preference().setStringpreference("country", "Atlantis");
        activity = driver.launch();
        AlarmActivity alarmScreen = openAlarmScreen();
        alarmScreen.findViewById(R.id.alarm_ed_station).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the loading dialog to close", () -> !loading.isShowing());
    }

    @Test
    public void timerScreenCountsDownAndResets() {
        activity = driver.launch();
        activity.findViewById(R.id.toolbar_timer).performClick();
        AlarmActivity alarmScreen = Robolectric.buildActivity(AlarmActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((TabLayout) alarmScreen.findViewById(R.id.alarm_tabs)).getTabAt(1).select();
        // Tab 1 is the timer tab, and idling lets its views appear.
        shadowOf(Looper.getMainLooper()).idle();

        ((NumberPicker) alarmScreen.findViewById(R.id.number_pic_hours)).setValue(0);
        ((NumberPicker) alarmScreen.findViewById(R.id.number_pic_min)).setValue(5);
        long before = System.currentTimeMillis();
        // OK schedules the alarm and starts the on-screen countdown. The first text is 00:05:00 or
        // just under it, depending on the time passed.
        alarmScreen.findViewById(R.id.timer_ok).performClick();
        assertAlarmIn(5 * 60_000, before);
        String shown = text(alarmScreen, R.id.txt_displaytime);
        assertTrue(shown, shown.matches("00:0(5:00|4:5\\d)"));
        // Comparing the text works as a countdown check because the format has fixed width, so
        // 00:04:59 sorts before 00:05:00.
        waitFor("the countdown's next second", () -> text(alarmScreen, R.id.txt_displaytime).compareTo(shown) < 0);

        // OK again with 10 minutes: that timer replaces the first
        ((NumberPicker) alarmScreen.findViewById(R.id.number_pic_min)).setValue(10);
        before = System.currentTimeMillis();
        alarmScreen.findViewById(R.id.timer_ok).performClick();
        // A second OK replaces the first alarm, so exactly one remains.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertAlarmIn(10 * 60_000, before);

        // the screen opened again counts down the running timer
        long end = new Preference().getSleepTime();
        AlarmActivity again = openAlarmScreen();
        ((TabLayout) again.findViewById(R.id.alarm_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(end, new Preference().getSleepTime());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(text(again, R.id.txt_displaytime).startsWith("00:09:") || text(again, R.id.txt_displaytime).equals("00:10:00"));

        // Reset on the first screen cancels the shared timer: the alarm and the flag are cleared,
        // and the number pickers show again.
        alarmScreen.findViewById(R.id.timer_reset).performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(alarmScreen.findViewById(R.id.ll_number_picker).isShown());
        assertFalse(new Preference().getIsSleepTimeOn());
    }
}
