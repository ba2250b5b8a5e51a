/*
 * Stores addresses and their forecasts in one SQLite table at schema version 1. Reads go through
 * query, which maps each row to an Address by column position, ordered by id. addAddress inserts
 * an address without a forecast, and saveWeather later fills its weather column with the raw JSON.
 */
package com.studio.weather.repository.local.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.studio.weather.data.models.Address;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "weather.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here must match the positional cursor reads in query, since a query with
        // null columns returns them in table order.
        db.execSQL("CREATE TABLE address (id INTEGER PRIMARY KEY AUTOINCREMENT, formatted_address TEXT, latitude REAL, longitude REAL, is_current INTEGER, weather TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Address> getAddresses() {
        return query(null, null);
    }

    public Address getAddress(long id) {
        List<Address> addresses = query("id = ?", new String[]{String.valueOf(id)});
        // id is the primary key, so at most one row matches; an unknown id gives null.
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    public long addAddress(Address address) {
        ContentValues values = new ContentValues();
        values.put("formatted_address", address.getFormattedAddress());
        values.put("latitude", address.getLatitude());
        values.put("longitude", address.getLongitude());
        values.put("is_current", address.isCurrentAddress() ? 1 : 0);
        // insert returns the new row's id, or -1 on failure.
        return getWritableDatabase().insert("address", null, values);
    }

    public void saveWeather(long addressId, String json) {
        ContentValues values = new ContentValues();
        values.put("weather", json);
        // Updating an id that has no row changes nothing and raises no error.
        getWritableDatabase().update("address", values, "id = ?", new String[]{String.valueOf(addressId)});
    }

    private List<Address> query(String selection, String[] args) {
        List<Address> addresses = new ArrayList<>();
        // try-with-resources closes the cursor even if building an Address throws.
        try (Cursor cursor = getReadableDatabase().query("address", null, selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                addresses.add(new Address(cursor.getLong(0), cursor.getString(1), cursor.getDouble(2),
                        cursor.getDouble(3), cursor.getInt(4) == 1, cursor.getString(5)));
            }
        }
        return addresses;
    }
}
