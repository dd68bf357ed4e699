/*
 * A test builds a driver, calls launch to start MainActivity, and then moves the app along with
 * waitFor, settlePanel and deliverServiceIntents, which run the main looper and hand queued
 * service intents to one RadioPlayerService. The constructor must run first: it creates the
 * manifest's providers and points Constant.api_url at the RadioBrowserStub server. close stops
 * playback, releases the shared player, resets the static Constant state and Firebase instances
 * and shuts the server, so the next test begins from the same empty state.
 */
package com.solrivik.radiotuner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.solrivik.radiotuner.activities.MainActivity;
import com.solrivik.radiotuner.services.RadioPlayerService;
import com.solrivik.radiotuner.stub.RadioBrowserStub;
import com.solrivik.radiotuner.utils.Constant;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the app from its launcher intent under Robolectric, against the stand-in radio-browser
 * server, and does Android's part: it drives the main looper and delivers the service intents
 * that the app starts.
 */
public class AppDriver implements AutoCloseable {

    public final Application app = RuntimeEnvironment.getApplication();
    public final RadioBrowserStub server;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    private ServiceController<RadioPlayerService> service;
    private int startId;

    @SuppressWarnings("unchecked")
    public AppDriver() throws Exception {
        // Android creates the manifest's content providers (Firebase's and Picasso's) at start-up.
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Each provider is created with its own ProviderInfo, so it gets the authority the
            // manifest declares.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
        server = RadioBrowserStub.start();
        // Set before launch, so the app's very first requests already go to this server.
        Constant.api_url = server.apiUrl();
    }

    public MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity comes up from the same launcher intent a device would use, run through to
        // resumed and visible.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup().visible();
        activity = controller.get();
        return activity;
    }

    /** Drives the main looper, with a little real time for the network threads, until cond holds. */
    public static void waitFor(String what, BooleanSupplier cond) {
        // Twenty seconds of wall time, after which the test fails with the name of what it waited
        // for.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs main-looper tasks due within the next 10 ms of the looper clock, then sleeps 10
            // ms of real time so network and player threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the sliding panel move to a state: computeScroll is what each drawn frame of it runs. */
    public static void settlePanel(SlidingUpPanelLayout panel, SlidingUpPanelLayout.PanelState state) {
        waitFor("the panel " + state, () -> {
            // Called on every poll, since nothing here draws frames that would move the panel.
            panel.computeScroll();
            return panel.getPanelState() == state;
        });
    }

    /** Hands the service intents started so far to the player service, as Android would. */
    public void deliverServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Built from the first intent and reused after, so every later intent reaches the same
            // object, as Android keeps one running service.
            if (service == null) {
                service = Robolectric.buildService(RadioPlayerService.class, intent).create();
            }
            // startId rises by one per intent, as Android numbers starts.
            service.get().onStartCommand(intent, 0, ++startId);
        }
        // Runs what the service posted to the main looper, such as its reports to the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The station names in the rows that a list shows. */
    public static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only attached child rows are read, that is, those laid out on screen, not every item in
        // the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.row_radio_name)).getText().toString());
        }
        return names;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Override
    public void close() throws IOException {
        // A stop is sent only while a service instance exists, and it goes through
        // deliverServiceIntents like any other intent.
        if (RadioPlayerService.getInstance() != null) {
            Intent stop = new Intent(app, RadioPlayerService.class).setAction(RadioPlayerService.ACTION_STOP);
            app.startService(stop);
            deliverServiceIntents();
        }
        // Releases a player that the stop left behind, so no stream outlives the test.
        if (Constant.simpleExoPlayer != null) {
            Constant.simpleExoPlayer.release();
            Constant.simpleExoPlayer = null;
        }
        Constant.item_radio.clear();
        Constant.position = 0;
        Constant.metadata = "";
        Constant.is_playing = false;
        // Drops the FirebaseApp that the provider created, so the next driver's provider can
        // create it again.
        FirebaseApp.clearInstancesForTest();
        server.close();
    }
}
