/*
 * Wraps one SQLite file holding a radio table. The public constructor opens the favourites file,
 * and subclasses choose another file name and sort order. Rows go in and out as ItemRadio through
 * the five columns in COLUMNS, and every read returns a new list sorted by the order clause.
 */
package com.solrivik.radiotuner.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrivik.radiotuner.models.ItemRadio;

import java.util.ArrayList;

/**
 * The favourite stations, kept in SQLite in the order they were added.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Shared by the subclasses, each of which keeps this table in its own file.
     */
    static final String TABLE_RADIO = "radio";
    /**
     * The order here is the cursor's column order, which query reads by index.
     */
    private static final String[] COLUMNS = {"radio_id", "radio_name", "radio_image", "radio_url", "category_name"};
    /**
     * An SQL ORDER BY clause: id gives oldest first, id DESC gives newest first.
     */
    private final String order;

    public DatabaseHandler(Context context) {
        this(context, "favorite.db", "id");
    }

    DatabaseHandler(Context context, String name, String order) {
        // Version 1; raising it would run onUpgrade.
        super(context, name, null, 1);
        this.order = order;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an id, so a later insert always sorts after every earlier one
        // by id.
        db.execSQL("CREATE TABLE " + TABLE_RADIO + " (id INTEGER PRIMARY KEY AUTOINCREMENT, radio_id TEXT, radio_name TEXT, radio_image TEXT, radio_url TEXT, category_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards every stored station on an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RADIO);
        onCreate(db);
    }

    public void AddtoFavorite(ItemRadio item) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[0], item.getRadio_id());
        values.put(COLUMNS[1], item.getRadio_name());
        values.put(COLUMNS[2], item.getRadio_image());
        values.put(COLUMNS[3], item.getRadio_url());
        values.put(COLUMNS[4], item.getCategory_name());
        // There is no duplicate check, so adding a station twice stores two rows.
        getWritableDatabase().insert(TABLE_RADIO, null, values);
    }

    public void RemoveFav(ItemRadio item) {
        // Removes every row with that radio_id, so duplicates go together; no match removes
        // nothing.
        getWritableDatabase().delete(TABLE_RADIO, "radio_id = ?", new String[]{item.getRadio_id()});
    }

    /**
     * The stored row of one station, or an empty list when it is not stored.
     */
    public ArrayList<ItemRadio> getFavRow(String radio_id) {
        return query("radio_id = ?", new String[]{radio_id});
    }

    public ArrayList<ItemRadio> getAllData() {
        return query(null, null);
    }

    private ArrayList<ItemRadio> query(String selection, String[] selectionArgs) {
        ArrayList<ItemRadio> list = new ArrayList<>();
        // A null selection reads all rows, and the try closes the cursor even if reading throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE_RADIO, COLUMNS, selection, selectionArgs, null, null, order)) {
            while (cursor.moveToNext()) {
                list.add(new ItemRadio(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
            }
        }
        return list;
    }
}
