/*
 * Keeps per-widget and per-address state in the shared preferences, plus two in-memory sets of
 * widget ids. A widget's chosen address is stored under a key built from its widget id. A refresh
 * flag is stored under a key built from the address id, and only its presence is checked.
 * Collections.synchronizedSet guards each single add or remove on the sets, which live only as
 * long as the process.
 */
package com.studio.weather.appwidgets.providers;

import android.content.Context;

import com.studio.weather.data.models.Address;

import core.utils.PrefsHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WidgetPrefs {

    // Widgets whose hourly (daily) list shows its next page on its next data change.
    public static final Set<String> hourlyWidgetIds = Collections.synchronizedSet(new HashSet<>());
    public static final Set<String> dailyWidgetIds = Collections.synchronizedSet(new HashSet<>());

    public static long getAddressId(Context context, int appWidgetId) {
        // -1 marks an unset choice. The fallback to WidgetConfig's current address is not saved,
        // so it follows later changes to the address list.
        long addressId = PrefsHelper.getPreferences(context).getLong("widget_address_" + appWidgetId, -1);
        if (addressId != -1) {
            return addressId;
        }
        Address address = WidgetConfig.getCurrentAddress(context);
        return address == null ? -1 : address.getId();
    }

    public static void setAddressId(Context context, int appWidgetId, long addressId) {
        PrefsHelper.getPreferences(context).edit().putLong("widget_address_" + appWidgetId, addressId).apply();
    }

    public static void setMediumHeight(Context context, boolean mediumHeight) {
        PrefsHelper.getPreferences(context).edit().putBoolean("widget_medium_height", mediumHeight).apply();
    }

    public static boolean isMediumHeight(Context context) {
        return PrefsHelper.getPreferences(context).getBoolean("widget_medium_height", false);
    }

    public static boolean isRefreshing(Context context, long addressId) {
        // contains decides, not the stored value; the widget id that setRefreshing stores is not
        // read here.
        return PrefsHelper.getPreferences(context).contains("refreshing_" + addressId);
    }

    public static void setRefreshing(Context context, int appWidgetId, long addressId) {
        PrefsHelper.getPreferences(context).edit().putInt("refreshing_" + addressId, appWidgetId).apply();
    }

    public static void clearRefreshing(Context context, long addressId) {
        PrefsHelper.getPreferences(context).edit().remove("refreshing_" + addressId).apply();
    }
}
