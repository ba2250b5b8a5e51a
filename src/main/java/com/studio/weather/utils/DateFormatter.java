/*
 * Formats today's date as an abbreviated weekday, month and two-digit day in the given zone, so
 * the widget shows the location's date. An unknown zone id falls back to GMT.
 */
package com.studio.weather.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    public static String formatDate(Context context, String timeZoneId) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date());
    }
}
