/*
 * Parses a forecast JSON document in its constructor and exposes the fields the widget reads.
 * These are the location's time zone id and offset, the current temperature and summary, and the
 * hourly and daily data arrays. A missing key or wrong type throws JSONException, so no instance
 * exists with a field left unset.
 */
package com.studio.weather.data.models.weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A forecast as the weather server sends it: times in epoch seconds, temperatures in degrees Celsius.
public class WeatherEntity {

    private final String timezone;
    private final float offset;
    private final double temperature;
    private final String summary;
    private final JSONArray hourly;
    private final JSONArray daily;

    public WeatherEntity(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        timezone = root.getString("timezone");
        offset = (float) root.getDouble("offset");
        JSONObject currently = root.getJSONObject("currently");
        temperature = currently.getDouble("temperature");
        summary = currently.getString("summary");
        // The arrays are kept as parsed, and getHourly and getDaily return them without copying,
        // so every caller shares the same arrays.
        hourly = root.getJSONObject("hourly").getJSONArray("data");
        daily = root.getJSONObject("daily").getJSONArray("data");
    }

    public String getTimezone() {
        return timezone;
    }

    public float getOffset() {
        return offset;
    }

    public double getTemperature() {
        return temperature;
    }

    public String getSummary() {
        return summary;
    }

    public JSONArray getHourly() {
        return hourly;
    }

    public JSONArray getDaily() {
        return daily;
    }
}
