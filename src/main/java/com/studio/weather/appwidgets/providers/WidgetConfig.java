/*
 * Reads widget options from the shared preferences, each defaulting to true when unset. It also
 * picks the address a widget shows when none was chosen for it: the first one flagged as current,
 * otherwise the first in id order, otherwise null.
 */
package com.studio.weather.appwidgets.providers;

import android.content.Context;

import com.studio.weather.data.models.Address;
import com.studio.weather.repository.DataManager;

import core.utils.PrefsHelper;

import java.util.List;

public class WidgetConfig {

    public static boolean isSettingsIconEnabled(Context context) {
        return PrefsHelper.getPreferences(context).getBoolean("widget_settings_icon", true);
    }

    public static boolean isOpenCalendarEnabled(Context context) {
        return PrefsHelper.getPreferences(context).getBoolean("widget_open_calendar", true);
    }

    public static boolean isOpenAlarmEnabled(Context context) {
        return PrefsHelper.getPreferences(context).getBoolean("widget_open_alarm", true);
    }

    public static Address getCurrentAddress(Context context) {
        // init opens the database if needed, so this works even before anything else has used
        // DataManager.
        List<Address> addresses = DataManager.getInstance().init(context).getAddresses();
        for (Address address : addresses) {
            if (address.isCurrentAddress()) {
                return address;
            }
        }
        return addresses.isEmpty() ? null : addresses.get(0);
    }
}
