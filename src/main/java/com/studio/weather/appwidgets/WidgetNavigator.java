/*
 * Cycles a widget through the stored addresses. showNextAddress and showPreviousAddress call
 * showAddress with a step of 1 or -1. showAddress finds the widget's current address in the
 * database list, moves to its neighbour with wraparound, saves that choice in WidgetPrefs and
 * redraws only that widget.
 */
package com.studio.weather.appwidgets;

import android.content.Context;

import com.studio.weather.appwidgets.providers.WidgetPrefs;
import com.studio.weather.appwidgets.providers.WidgetSetup;
import com.studio.weather.data.models.Address;
import com.studio.weather.repository.local.db.DatabaseHelper;

import java.util.List;

public class WidgetNavigator {

    private final DatabaseHelper databaseHelper;

    public WidgetNavigator(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public void showNextAddress(Context context, int appWidgetId) {
        showAddress(context, appWidgetId, 1);
    }

    public void showPreviousAddress(Context context, int appWidgetId) {
        showAddress(context, appWidgetId, -1);
    }

    private void showAddress(Context context, int appWidgetId, int step) {
        List<Address> addresses = databaseHelper.getAddresses();
        if (addresses.isEmpty()) {
            return;
        }
        long addressId = WidgetPrefs.getAddressId(context, appWidgetId);
        // If the stored id matches no address, index stays 0, so the step lands on the second or
        // the last address.
        int index = 0;
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getId() == addressId) {
                index = i;
            }
        }
        // Adding the size before the modulo keeps a step of -1 from index 0 non-negative: with 3
        // addresses, (0 - 1 + 3) % 3 = 2, the last one.
        Address address = addresses.get((index + step + addresses.size()) % addresses.size());
        WidgetPrefs.setAddressId(context, appWidgetId, address.getId());
        WidgetSetup.refreshWidget(context, appWidgetId);
    }
}
