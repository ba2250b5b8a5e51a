/*
 * Draws the weather widget for one widget id. With no addresses it pushes the empty views, and
 * with an address but no readable forecast it pushes the transparent empty views. Otherwise it
 * fills in the address, date, clock, temperature and summary, and shows or hides the summary and
 * the two forecast lists by the widget's height. It swaps the refresh icon for its animation while
 * WidgetPrefs marks the address as refreshing. The size classes differ only in the row count they
 * report, and WidgetSetup calls onUpdate on one instance of each.
 */
package com.studio.weather.appwidgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.innovative.weather.live.R;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.repository.DataManager;
import com.studio.weather.repository.local.prefs.PreferenceHelper;
import com.studio.weather.utils.DateFormatter;

import core.utils.AppUtils;

import java.util.TimeZone;

// The weather widget; the nested classes are its sizes, one manifest receiver each.
public abstract class WeatherWidgetProvider extends BaseWidgetProvider {

    @Override
    public int getLayoutId(Context context) {
        return R.layout.widget_weather;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Every push goes to a one-element array holding only this widget.
        int[] appWidgetIds = {appWidgetId};
        if (addressCount == 0) {
            pushUpdate(context, appWidgetIds, createEmptyViews(context, appWidgetId));
            return;
        }
        long addressId = WidgetPrefs.getAddressId(context, appWidgetId);
        Address address = DataManager.getInstance().getDatabaseHelper().getAddress(addressId);
        WeatherEntity weatherEntity = address == null ? null : address.getWeatherEntity();
        // A missing address row, null stored JSON and JSON that fails to parse all land here,
        // since getWeatherEntity returns null for each.
        if (weatherEntity == null) {
            pushUpdate(context, appWidgetIds, createTransparentEmptyViews(context, appWidgetId));
            return;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        long now = System.currentTimeMillis();
        // formatTime shows the device's zone, so its offset is taken out again.
        long time = now + computeOffset(address, weatherEntity) - TimeZone.getDefault().getOffset(now);
        remoteViews.setTextViewText(R.id.tv_widget_address, address.getFormattedAddress());
        remoteViews.setTextViewText(R.id.tv_widget_date, DateFormatter.formatDate(context, weatherEntity.getTimezone()));
        // Any timeFormat other than exactly "12h" gives the 24-hour pattern.
        remoteViews.setTextViewText(R.id.tv_widget_hour, AppUtils.formatTime(time, timeFormat.equals("12h") ? "hh:mm a" : "HH:mm"));
        remoteViews.setTextViewText(R.id.tv_widget_temperature, PreferenceHelper.formatTemperature(weatherEntity.getTemperature()));
        remoteViews.setTextViewText(R.id.tv_widget_summary, weatherEntity.getSummary());

        // GONE, not INVISIBLE, so a hidden summary or list takes up no space.
        remoteViews.setViewVisibility(R.id.tv_widget_summary, visibleIf(hasSmallHeight(context)));
        remoteViews.setViewVisibility(R.id.widget_hourly_list, visibleIf(hasMediumHeight(context)));
        remoteViews.setViewVisibility(R.id.widget_daily_list, visibleIf(hasLargeHeight(context)));
        // The flag is keyed by address, so every widget showing this address shows the animation
        // until WidgetDataService clears it.
        boolean refreshing = WidgetPrefs.isRefreshing(context, addressId);
        remoteViews.setViewVisibility(R.id.iv_refresh_widget, visibleIf(!refreshing));
        remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, visibleIf(refreshing));

        bindCommonViews(context, remoteViews, appWidgetId, address);
        bindListAdapters(context, remoteViews, appWidgetId);
        setBackgroundAlpha(context, remoteViews, appWidgetId, 0.5f);
        pushUpdate(context, appWidgetIds, remoteViews);
    }

    private static int visibleIf(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    public static class OneRow extends WeatherWidgetProvider {
        @Override
        public int getRowCount() {
            return 1;
        }
    }

    public static class TwoRows extends WeatherWidgetProvider {
        @Override
        public int getRowCount() {
            return 2;
        }
    }

    public static class ThreeRows extends WeatherWidgetProvider {
        @Override
        public int getRowCount() {
            return 3;
        }
    }

    public static class FourRows extends WeatherWidgetProvider {
        @Override
        public int getRowCount() {
            return 4;
        }
    }
}
