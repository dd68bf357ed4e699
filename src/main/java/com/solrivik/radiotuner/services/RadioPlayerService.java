/*
 * Plays one station at a time. Callers use createInstance and initialize to name a station and the
 * screen to report to, then send intents whose action onStartCommand turns into play, toggle, step
 * or stop. play swaps the shared player in Constant.simpleExoPlayer for a fresh one, records the
 * station in recents and resets Constant.metadata, while step moves Constant.position around
 * Constant.item_radio with wrap-around. Player events reach the screen through one listener, and
 * stop releases the player and clears the instance that getInstance returns.
 */
package com.solrivik.radiotuner.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.solrivik.radiotuner.activities.MainActivity;
import com.solrivik.radiotuner.models.ItemRadio;
import com.solrivik.radiotuner.utils.Constant;
import com.solrivik.radiotuner.utils.RecentsDatabaseHandler;

/**
 * Plays the stations' streams with ExoPlayer (held in Constant.simpleExoPlayer) and reports to
 * MainActivity: buffering, play or pause, the station, and each ICY title of the stream.
 */
public class RadioPlayerService extends Service {

    /**
     * Each action selects one branch of onStartCommand; any other action does nothing.
     */
    public static final String ACTION_PLAY = "com.solrivik.radiotuner.action.PLAY";
    public static final String ACTION_TOGGLE = "com.solrivik.radiotuner.action.TOGGLE_PLAYPAUSE";
    public static final String ACTION_STOP = "com.solrivik.radiotuner.action.STOP";
    public static final String ACTION_NEXT = "com.solrivik.radiotuner.action.NEXT";
    public static final String ACTION_PREVIOUS = "com.solrivik.radiotuner.action.PREVIOUS";

    /**
     * Set by createInstance and cleared by stop; SleepTimeReceiver sends its stop only while this
     * is non-null.
     */
    private static RadioPlayerService instance;
    // Static, because Android starts its own object of this service apart from the one that
    // createInstance() makes, and the one that plays needs what initialize() was given.
    private static Context context;
    /**
     * The station play() streams; it must be set, through initialize or step, before the first
     * play, as play reads its URL.
     */
    private static ItemRadio item_radio;

    public static RadioPlayerService getInstance() {
        return instance;
    }

    /**
     * Builds a plain object, not a started service: here it only sets the static fields, and
     * playback runs in the object Android starts.
     */
    public static RadioPlayerService createInstance() {
        instance = new RadioPlayerService();
        return instance;
    }

    /**
     * Changes where reports go without changing the station; a context that is not a MainActivity
     * silences them.
     */
    public static void initNewContext(Context newContext) {
        context = newContext;
    }

    /**
     * An instance method that writes static fields, so every object of this service sees the new
     * station.
     */
    public void initialize(Context newContext, ItemRadio station) {
        context = newContext;
        item_radio = station;
    }

    public ItemRadio getPlayingRadioStation() {
        return item_radio;
    }

    public boolean isPlaying() {
        return Constant.simpleExoPlayer != null && Constant.simpleExoPlayer.isPlaying();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            play();
        } else if (ACTION_TOGGLE.equals(action)) {
            ExoPlayer player = Constant.simpleExoPlayer;
            // An idle player has nothing loaded, for example after an error, so toggling rebuilds
            // it with play() instead of resuming.
            if (player == null || player.getPlaybackState() == Player.STATE_IDLE) {
                play();
            } else if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
        } else if (ACTION_NEXT.equals(action)) {
            step(1);
        } else if (ACTION_PREVIOUS.equals(action)) {
            step(-1);
        } else if (ACTION_STOP.equals(action)) {
            stop();
        }
        // If the system kills the process, the service is not restarted on its own.
        return START_NOT_STICKY;
    }

    private void step(int direction) {
        int size = Constant.item_radio.size();
        if (size == 0) {
            return;
        }
        // Adding size before the modulo keeps the index non-negative: with 5 stations, previous
        // from 0 gives (0 - 1 + 5) % 5 = 4, and next from 4 gives (4 + 1 + 5) % 5 = 0.
        Constant.position = (Constant.position + direction + size) % size;
        item_radio = Constant.item_radio.get(Constant.position);
        play();
    }

    private void play() {
        // Releasing first means at most one player holds a stream at a time.
        releasePlayer();
        ExoPlayer player = new ExoPlayer.Builder(this).build();
        Constant.simpleExoPlayer = player;
        player.addListener(listener);
        player.setMediaItem(MediaItem.fromUri(item_radio.getRadio_url()));
        player.prepare();
        player.play();
        // Recorded as soon as playback is requested, before the stream has loaded and even if it
        // later fails.
        new RecentsDatabaseHandler(this).AddtoRecent(item_radio);

        // Cleared so the previous station's song title does not carry over; the listener reports
        // the new one when the stream sends it.
        Constant.metadata = "";
        MainActivity activity = activity();
        if (activity != null) {
            activity.changeText(item_radio);
            // The screen shows buffering until the player's state changes and the listener reports
            // again.
            activity.setBuffer(true);
        }
    }

    private void stop() {
        releasePlayer();
        MainActivity activity = activity();
        if (activity != null) {
            activity.setBuffer(false);
            activity.changePlayPause(false);
        }
        // Cleared before stopSelf, so getInstance returns null from here on and the sleep receiver
        // sends no more stops.
        instance = null;
        stopSelf();
    }

    private void releasePlayer() {
        if (Constant.simpleExoPlayer != null) {
            Constant.simpleExoPlayer.release();
            Constant.simpleExoPlayer = null;
        }
    }

    private static MainActivity activity() {
        // Null for any other context, null included, so every report below is skipped rather than
        // failing.
        return context instanceof MainActivity ? (MainActivity) context : null;
    }

    private final Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (activity() != null) {
                // Ready, idle and ended states all clear the buffering display; only buffering
                // sets it.
                activity().setBuffer(state == Player.STATE_BUFFERING);
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (activity() != null) {
                activity().changePlayPause(isPlaying);
            }
        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
            // Metadata changes without a title are ignored, so the last title stays shown.
            if (mediaMetadata.title != null && activity() != null) {
                activity().changeSongName(mediaMetadata.title.toString());
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            if (activity() != null) {
                activity().changePlayPause(false);
            }
        }
    };
}
