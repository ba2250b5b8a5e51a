/*
 * Formats temperatures in the user's chosen unit. The unit is held in a static field that
 * loadSettings refreshes from preferences, and Celsius is used until loadSettings runs.
 */
package com.studio.weather.repository.local.prefs;

import android.content.Context;

import core.utils.PrefsHelper;

public class PreferenceHelper {

    public static String temperatureUnit = "C";

    public static String getTimeFormat(Context context) {
        return PrefsHelper.getPreferences(context).getString("time_format", "12h");
    }

    public static void loadSettings(Context context) {
        temperatureUnit = PrefsHelper.getPreferences(context).getString("temperature_unit", "C");
    }

    public static String formatTemperature(double celsius) {
        // Only "F" converts: 20 becomes 20 × 9 / 5 + 32 = 68, shown as "68°F". Math.round rounds
        // halves up.
        double value = temperatureUnit.equals("F") ? celsius * 9 / 5 + 32 : celsius;
        return Math.round(value) + "°" + temperatureUnit;
    }
}
