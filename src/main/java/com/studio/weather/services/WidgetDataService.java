/*
 * Handles one refresh request per intent on IntentService's worker thread. It reads the address id
 * extra and downloads the forecast for that address's coordinates from the configured server. It
 * saves the JSON only once it parses. It then clears the address's refreshing flag and redraws
 * every widget whether or not the fetch worked, so a failed fetch still stops the refresh
 * animation.
 */
package com.studio.weather.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.studio.weather.appwidgets.providers.WidgetPrefs;
import com.studio.weather.appwidgets.providers.WidgetSetup;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.repository.DataManager;
import com.studio.weather.repository.local.db.DatabaseHelper;
import com.studio.weather.utils.config.ConfigLoader;

import core.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

// Fetches and stores the forecast of a widget's address, off the main thread.
public class WidgetDataService extends IntentService {

    public WidgetDataService() {
        super("WidgetDataService");
    }

    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // AUTOINCREMENT ids start at 1, so a missing extra finds no address, skips the fetch and
        // still clears and redraws.
        long addressId = intent.getLongExtra("address_id", -1);
        DatabaseHelper databaseHelper = DataManager.getInstance().init(this);
        Address address = databaseHelper.getAddress(addressId);
        try {
            if (address != null) {
                ConfigLoader.load(this);
                // Latitude 48.85 and longitude 2.35 give baseUrl + "/48.85,2.35", using Double's
                // default string form.
                URL url = new URL(ConfigLoader.baseUrl + "/" + address.getLatitude() + "," + address.getLongitude());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
                    // The \A delimiter matches only the start of input, so next returns the whole
                    // body as one token. An empty body makes next throw, and the catch below logs
                    // it.
                    String json = scanner.useDelimiter("\\A").next();
                    // Parsing first keeps a forecast the widget can't read out of the database.
                    new WeatherEntity(json);
                    databaseHelper.saveWeather(addressId, json);
                } finally {
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        WidgetPrefs.clearRefreshing(this, addressId);
        WidgetSetup.updateAllWidgets(this);
    }
}
