/*
 * Finds and redraws placed widgets across all four sizes of the weather widget. providers builds
 * one fresh instance of each size, and the manager lists the ids placed under each size's class.
 * update runs that provider's onUpdate for those ids. It then tells the manager that the hourly
 * and daily lists changed, which makes their factories run onDataSetChanged again.
 */
package com.studio.weather.appwidgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.innovative.weather.live.R;

public class WidgetSetup {

    private static BaseWidgetProvider[] providers() {
        return new BaseWidgetProvider[]{new WeatherWidgetProvider.OneRow(), new WeatherWidgetProvider.TwoRows(),
                new WeatherWidgetProvider.ThreeRows(), new WeatherWidgetProvider.FourRows()};
    }

    private static int[] getWidgetIds(Context context, BaseWidgetProvider provider) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider.getClass()));
    }

    public static boolean hasWidgets(Context context) {
        for (BaseWidgetProvider provider : providers()) {
            if (getWidgetIds(context, provider).length > 0) {
                return true;
            }
        }
        return false;
    }

    public static void updateAllWidgets(Context context) {
        for (BaseWidgetProvider provider : providers()) {
            update(context, provider, getWidgetIds(context, provider));
        }
    }

    public static void refreshWidget(Context context, int appWidgetId) {
        for (BaseWidgetProvider provider : providers()) {
            for (int id : getWidgetIds(context, provider)) {
                // An id is placed under a single provider class, so this updates the widget at
                // most once.
                if (id == appWidgetId) {
                    update(context, provider, new int[]{appWidgetId});
                }
            }
        }
    }

    private static void update(Context context, BaseWidgetProvider provider, int[] appWidgetIds) {
        // Skipping empty arrays avoids calling onUpdate for sizes with no placed widget.
        if (appWidgetIds.length > 0) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            provider.onUpdate(context, appWidgetManager, appWidgetIds);
            // Notifying after onUpdate makes the lists reload against the views just pushed; that
            // reload is what advances a queued page in WidgetListFactory.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_hourly_list);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_daily_list);
        }
    }
}
