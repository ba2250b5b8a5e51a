/*
 * Loads the forecast server's base URL from string resources into a static field. load must run
 * before baseUrl is read, which is null until then.
 */
package com.studio.weather.utils.config;

import android.content.Context;

import com.innovative.weather.live.R;

public class ConfigLoader {

    // A forecast is at <baseUrl>/<lat>,<lng>.
    public static String baseUrl;

    public static void load(Context context) {
        baseUrl = context.getString(R.string.weather_server_url);
    }
}
