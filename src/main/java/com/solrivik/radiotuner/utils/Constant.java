/*
 * Process-wide shared state: the API prefix, the player, the playing list and its index, and
 * playback flags, read and written by the screens, the service and the tests.
 */
package com.solrivik.radiotuner.utils;

import com.google.android.exoplayer2.ExoPlayer;
import com.solrivik.radiotuner.models.ItemRadio;

import java.util.ArrayList;

public class Constant {

    /**
     * Prefix of every radio-browser request. The start and the tests point it at the stand-in
     * server.
     */
    public static String api_url = "https://de1.api.radio-browser.info/json/";

    public static boolean is_app_open = false;
    /**
     * The one player RadioPlayerService builds; null when nothing is loaded, which isPlaying
     * treats as not playing.
     */
    public static ExoPlayer simpleExoPlayer;
    /**
     * The playing list: next and previous step through it, and position indexes it.
     */
    public static final ArrayList<ItemRadio> item_radio = new ArrayList<>();
    /**
     * Index into item_radio; the service wraps it on next and previous.
     */
    public static int position = 0;
    /**
     * True for live radio items, which show stream metadata instead of a seek bar.
     */
    public static boolean radio_type = true;
    /**
     * The current song title text, emptied each time a new station starts.
     */
    public static String metadata = "";
    public static boolean is_playing = false;
}
