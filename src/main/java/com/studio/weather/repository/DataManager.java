/*
 * Holds the process-wide DatabaseHelper behind a single instance. init must run before
 * getDatabaseHelper, which otherwise returns null. init builds a new helper only on first use or
 * when handed a different application context, and it keeps the application context, never an
 * activity's.
 */
package com.studio.weather.repository;

import android.content.Context;

import com.studio.weather.repository.local.db.DatabaseHelper;

public class DataManager {

    private static final DataManager INSTANCE = new DataManager();

    private Context context;
    private DatabaseHelper databaseHelper;

    public static DataManager getInstance() {
        return INSTANCE;
    }

    // Opens the database once per application.
    public DatabaseHelper init(Context context) {
        Context application = context.getApplicationContext();
        if (databaseHelper == null || this.context != application) {
            this.context = application;
            databaseHelper = new DatabaseHelper(application);
        }
        return databaseHelper;
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }
}
