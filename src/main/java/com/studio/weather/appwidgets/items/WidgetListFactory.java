/*
 * Builds the text rows of a widget's forecast list. onDataSetChanged reloads the address chosen in
 * WidgetPrefs and formats each hourly or daily point into a string in the forecast's own time
 * zone. It also advances the page when the widget's id was queued in the shared WidgetPrefs set.
 * getCount and getViewAt then read only the current page's slice of rows. page and pageSize
 * persist between data changes, so both readers depend on onDataSetChanged having run first.
 */
package com.studio.weather.appwidgets.items;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.innovative.weather.live.R;
import com.studio.weather.appwidgets.providers.WidgetPrefs;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.repository.DataManager;
import com.studio.weather.repository.local.prefs.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

// Rows of the hourly or daily forecast of a widget's address, a page at a time.
public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private final int appWidgetId;
    private final boolean daily;
    private final List<String> rows = new ArrayList<>();
    private int page;
    private int pageSize;

    public WidgetListFactory(Context context, Intent intent, boolean daily) {
        this.context = context;
        // Without the extra the id is INVALID_APPWIDGET_ID, and every prefs lookup below is keyed
        // on that value.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.daily = daily;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // A row tap put the widget's id in the list's collection.
        if ((daily ? WidgetPrefs.dailyWidgetIds : WidgetPrefs.hourlyWidgetIds).remove(String.valueOf(appWidgetId))) {
            // remove returns true only when the id was present, so each queued tap advances at
            // most one page and is consumed.
            page++;
        }
        rows.clear();
        // Three rows fit at the default height and five when the medium-height flag is set;
        // getCount and getViewAt slice rows by this size.
        pageSize = WidgetPrefs.isMediumHeight(context) ? 5 : 3;
        Address address = DataManager.getInstance().init(context).getAddress(WidgetPrefs.getAddressId(context, appWidgetId));
        WeatherEntity weatherEntity = address == null ? null : address.getWeatherEntity();
        if (weatherEntity != null) {
            // formatTemperature reads a static unit, so the saved setting is loaded before any row
            // is formatted.
            PreferenceHelper.loadSettings(context);
            SimpleDateFormat format = new SimpleDateFormat(daily ? "EEE" : "HH:mm", Locale.getDefault());
            // Times are printed in the forecast location's zone, not the device's.
            format.setTimeZone(TimeZone.getTimeZone(weatherEntity.getTimezone()));
            JSONArray points = daily ? weatherEntity.getDaily() : weatherEntity.getHourly();
            for (int i = 0; i < points.length(); i++) {
                JSONObject point = points.optJSONObject(i);
                // time is in epoch seconds, so it is multiplied by 1000 for Date. A daily row
                // reads like a weekday name, two spaces, then "12°C / 20°C"; an hourly row reads
                // like "14:00  18°C".
                rows.add(format.format(new Date(point.optLong("time") * 1000)) + "  " + (daily
                        ? PreferenceHelper.formatTemperature(point.optDouble("temperatureMin")) + " / " + PreferenceHelper.formatTemperature(point.optDouble("temperatureMax"))
                        : PreferenceHelper.formatTemperature(point.optDouble("temperature"))));
            }
        }
        // Wraps to the first page when the current one would start past the end. With 7 rows and
        // pageSize 3, pages 0, 1 and 2 start at 0, 3 and 6; page 3 would start at 9 ≥ 7, so page
        // returns to 0. With no rows this also resets page to 0.
        if (page * pageSize >= rows.size()) {
            page = 0;
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // Counts the rows left from the page's start, capped at pageSize: with 7 rows, pageSize 3
        // and page 2, min(3, 7 - 6) = 1.
        return Math.min(pageSize, rows.size() - page * pageSize);
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_widget_row);
        // position counts within the page, so it is offset by the page's first index.
        remoteViews.setTextViewText(R.id.tv_item_widget, rows.get(page * pageSize + position));
        // The empty fill-in intent lets a tap fire the list's template.
        remoteViews.setOnClickFillInIntent(R.id.tv_item_widget, new Intent());
        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
