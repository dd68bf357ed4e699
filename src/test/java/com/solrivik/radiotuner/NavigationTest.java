/*
 * Drives the main screen through back presses, the exit dialog's three buttons, the menu and
 * search screens, and the rate prompt. Each test launches the activity itself, because some must
 * first change preferences, the API URL or shadowed system services. slowNetwork puts a local
 * relay in front of the server so a test can hold every answer until the activity is gone. The
 * helpers idle the main looper after each action so dialogs, fragments and panel states settle
 * before they are checked.
 */
package com.solrivik.radiotuner;

import static com.solrivik.radiotuner.AppDriver.rowNames;
import static com.solrivik.radiotuner.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.solrivik.radiotuner.activities.AlarmActivity;
import com.solrivik.radiotuner.activities.DrawerActivity;
import com.solrivik.radiotuner.fragments.FragmentSearch;
import com.solrivik.radiotuner.services.RadioPlayerService;
import com.solrivik.radiotuner.utils.Constant;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Back and exit, the rate prompt, the menu screen and the search screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTest {


    void openSearchScreen() {
        // Clicks the search item through the activity's options menu; idling commits the fragment
        // transaction that the click starts.
        shadowOf(activity).clickMenuItem(R.id.search);
        shadowOf(Looper.getMainLooper()).idle();
    }

    androidx.appcompat.app.AlertDialog backToExitDialog() {
        // Back shows the exit dialog only when no panel is expanded and no fragment is on the back
        // stack. Callers must reach that state first, or getLatestDialog returns an earlier dialog
        // and the cast or the isShowing check fails.
        activity.onBackPressed();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    void press(androidx.appcompat.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the button's effects, such as dismissal or a started activity, happen before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backCollapsesThePanelThenLeavesSearchThenOffersQuitMinimizeCancel() {
        activity = driver.launch();
        RecyclerView local = activity.findViewById(R.id.local_recyclerView);
        waitFor("Local stations", () -> local.getChildCount() > 0);
        // A station must be playing for the sliding panel to have content. Delivering the service
        // intents lets the service begin that playback.
        local.getChildAt(0).performClick();
        driver.deliverServiceIntents();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        activity.findViewById(R.id.lyt_collapse).performClick();
        AppDriver.settlePanel(panel, SlidingUpPanelLayout.PanelState.EXPANDED);

        // The first back press collapses the expanded panel instead of leaving the screen.
        activity.onBackPressed();
        AppDriver.settlePanel(panel, SlidingUpPanelLayout.PanelState.COLLAPSED);
        openSearchScreen();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // With the search fragment on the back stack, back pops it and the tabs show again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(activity.findViewById(R.id.tabs).isShown());

        // Neutral cancels: the dialog closes and the activity stays.
        press(backToExitDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        // Negative minimizes: the home screen is started, yet the activity is not finished.
        press(backToExitDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        // Android lists the player service among the app's running services
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, RadioPlayerService.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Positive quits. With the service listed as running, the activity finishes, and once the
        // intents are delivered both the shared player and the service instance are gone.
        press(backToExitDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        driver.deliverServiceIntents();
        assertNull(Constant.simpleExoPlayer);
        assertNull(RadioPlayerService.getInstance());
    }

    /** Passes each connection on to the stand-in server once the latch opens, as a slow network does. */
    ServerSocket slowNetwork(CountDownLatch latch) throws IOException {
        // Port 0 picks any free port, 50 is the backlog, and binding to loopback keeps the relay
        // local.
        ServerSocket relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The target is read from api_url now, so this must happen before the test points api_url
        // at the relay; otherwise the relay would forward to itself.
        URI server = URI.create(Constant.api_url);
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket app = relay.accept();
                    new Thread(() -> {
                        // Each accepted connection gets its own thread, which opens a matching
                        // connection to the server and closes both sockets when it is done.
                        try (app; Socket stub = new Socket(server.getHost(), server.getPort())) {
                            // Nothing is forwarded in either direction until the latch opens, so
                            // every request and every answer waits.
                            latch.await();
                            // Requests go upstream on a second thread while this thread copies
                            // answers back, so neither direction blocks the other.
                            new Thread(() -> {
                                try {
                                    app.getInputStream().transferTo(stub.getOutputStream());
                                } catch (IOException e) {
                                    // the answer has come
                                }
                            }).start();
                            // Returns when the server closes its side. Closing both sockets then
                            // also ends the upstream copy, which lands in its catch.
                            stub.getInputStream().transferTo(app.getOutputStream());
                        } catch (IOException | InterruptedException e) {
                            // the app went away
                        }
                    }).start();
                } catch (IOException e) {
                    // accept throws once the relay is closed, and that ends the loop.
                    return;
                }
            }
        });
        // The accept thread is a daemon so that a relay left open cannot keep the JVM alive.
        accept.setDaemon(true);
        accept.start();
        return relay;
    }

    @Test
    public void quitBeforeTheListsArriveLeavesNoAnswerToCrashOn() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        ServerSocket relay = slowNetwork(latch);
        Constant.api_url = "http://127.0.0.1:" + relay.getLocalPort() + "/json/";
        // From here on every request goes through the relay. The launch, then selecting the Top
        // tab and typing "jazz", all start requests that stay unanswered until the latch opens.
        activity = driver.launch();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        ((EditText) activity.findViewById(R.id.toolbar_editText)).setText("jazz");
        press(backToExitDialog(), DialogInterface.BUTTON_POSITIVE);
        // The activity is taken through the rest of its lifecycle before any answer is let
        // through.
        driver.controller.pause().stop().destroy();
        latch.countDown();
        // There is no event to wait for, so the test allows one second of wall-clock time for late
        // answers to reach the destroyed screen's callbacks.
        long end = System.currentTimeMillis() + 1000;
        waitFor("the answers", () -> System.currentTimeMillis() > end);
        // Closing the relay ends its accept loop.
        relay.close();
    }

    @Test
    public void menuIconOpensTheMenuScreenWhichOpensTheAlarmScreen() {
        activity = driver.launch();
        activity.findViewById(R.id.toolbar_menu).performClick();
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), menu.getComponent().getClassName());
        // Robolectric only records started activities and does not launch them, so the menu screen
        // is built from the recorded intent.
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, menu).setup().get();
        drawer.findViewById(R.id.drawer_alarm).performClick();
        assertEquals(AlarmActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchScreenListsMatchesATapPlaysAndBackReturnsToTheTabs() {
        activity = driver.launch();
        RecyclerView local = activity.findViewById(R.id.local_recyclerView);
        waitFor("Local stations", () -> local.getChildCount() > 0);
        openSearchScreen();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Search") instanceof FragmentSearch);
        assertFalse(activity.findViewById(R.id.tabs).isShown());

        ((EditText) activity.findViewById(R.id.search_editText)).setText("fm");
        RecyclerView results = activity.findViewById(R.id.search_recyclerView);
        // The query "fm" must match exactly three stations, listed in the order asserted below.
        waitFor("the matches", () -> results.getChildCount() == 3);
        assertEquals(java.util.Arrays.asList("Brisbane River FM", "Maple Leaf FM", "Sapporo Snow FM"), rowNames(results));
        // Taps the third match, so Sapporo Snow FM must be what the service plays.
        results.getChildAt(2).performClick();
        driver.deliverServiceIntents();
        assertEquals("Sapporo Snow FM", RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_name());

        // Back removes the search fragment and shows the tabs again without opening the exit
        // dialog.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Search"));
        assertTrue(activity.findViewById(R.id.tabs).isShown());
    }

    @Test
    public void rateDialogAfterItsDaysAndLaunchesLeadsYesToTheStoreWhenReviewFails() {
        SharedPreferences rate = driver.app.getSharedPreferences("rate_this_app", Context.MODE_PRIVATE);
        // The install date is set three days back with one launch counted. The first launch below
        // shows no prompt and the second one does; commit writes synchronously, so both launches
        // see these values.
        rate.edit().putLong("install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)).putInt("launch_times", 1).commit();
        // no Play Store here to bind to: the review request fails
        shadowOf(driver.app).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        // Only the second launch is expected to bring up the prompt.
        activity = driver.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity = driver.launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The store listing may open only after asynchronous work, so the test waits for it
        // instead of checking once. peekNextStartedActivity leaves the intent in place for each
        // retry.
        waitFor("the store listing", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && ("market://details?id=" + activity.getPackageName()).equals(String.valueOf(next.getData()));
        });
    }
}
