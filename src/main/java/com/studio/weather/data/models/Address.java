/*
 * Holds one stored address row, immutable, with its forecast kept as the raw JSON text from the
 * database. getWeatherEntity parses that text again on every call. It returns null both when no
 * forecast has been saved and when the text fails to parse, so callers treat the two cases alike.
 */
package com.studio.weather.data.models;

import com.studio.weather.data.models.weather.WeatherEntity;

import org.json.JSONException;

public class Address {

    private final long id;
    private final String formattedAddress;
    private final double latitude;
    private final double longitude;
    private final boolean currentAddress;
    private final String weatherJson;

    public Address(long id, String formattedAddress, double latitude, double longitude, boolean currentAddress, String weatherJson) {
        this.id = id;
        this.formattedAddress = formattedAddress;
        this.latitude = latitude;
        this.longitude = longitude;
        this.currentAddress = currentAddress;
        this.weatherJson = weatherJson;
    }

    public long getId() {
        return id;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isCurrentAddress() {
        return currentAddress;
    }

    public WeatherEntity getWeatherEntity() {
        try {
            return weatherJson == null ? null : new WeatherEntity(weatherJson);
        } catch (JSONException e) {
            return null;
        }
    }
}
