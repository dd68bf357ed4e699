/*
 * The same radio table and insertion order as the favourites, kept in its own file, all_radio.db.
 */
package com.solrivik.radiotuner.utils;

import android.content.Context;

/**
 * The database of the All tab's stations. The tab builds it, and nothing reads or writes it yet.
 */
public class AllRadioDatabaseHandler extends DatabaseHandler {

    public AllRadioDatabaseHandler(Context context) {
        super(context, "all_radio.db", "id");
    }
}
