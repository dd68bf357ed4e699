/*
 * Stores playback history in recents.db with the favourites table code, sorted by descending id.
 */
package com.solrivik.radiotuner.utils;

import android.content.Context;

import com.solrivik.radiotuner.models.ItemRadio;

/**
 * The stations that played, latest first, each once.
 */
public class RecentsDatabaseHandler extends DatabaseHandler {

    public RecentsDatabaseHandler(Context context) {
        super(context, "recents.db", "id DESC");
    }

    /**
     * Records a station that starts playing: an earlier row of it is dropped, so it moves to the
     * top.
     */
    public void AddtoRecent(ItemRadio item) {
        // For example, with A at id 1 and B at id 2, replaying A deletes id 1 and inserts id 3, so
        // the list reads A, B.
        RemoveFav(item);
        AddtoFavorite(item);
    }
}
