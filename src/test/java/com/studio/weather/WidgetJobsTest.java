/*
 * Robolectric tests that act as the home screen: ShadowAppWidgetManager creates the widgets and
 * keeps their views, and the helpers click views or send broadcasts, then drain the main looper so
 * the app's receivers and redraws finish before the asserts read TextViews. Each test stores
 * addresses through DataManager's DatabaseHelper and settings in the default SharedPreferences
 * before acting, and runs WidgetDataService by hand, since Robolectric only records service
 * starts.
 */
package com.studio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.provider.AlarmClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.innovative.weather.live.R;
import com.studio.weather.appwidgets.items.WidgetDailyService;
import com.studio.weather.appwidgets.items.WidgetHourlyService;
import com.studio.weather.appwidgets.providers.WeatherWidgetProvider.OneRow;
import com.studio.weather.appwidgets.providers.WeatherWidgetProvider.TwoRows;
import com.studio.weather.appwidgets.providers.WidgetPrefs;
import com.studio.weather.appwidgets.providers.WidgetSetup;
import com.studio.weather.data.models.Address;
import com.studio.weather.repository.DataManager;
import com.studio.weather.repository.local.db.DatabaseHelper;
import com.studio.weather.services.WidgetDataService;
import com.studio.weather.services.WidgetService;
import com.studio.weather.ui.main.MainActivity;

import core.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import weatherserver.WeatherServer;

// Plays the home screen for each job; HomeScreenExample reuses its helpers.
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    protected final Application context = RuntimeEnvironment.getApplication();
    /**
     * widgets hands out widget ids and holds the inflated views that view() searches.
     */
    protected final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /**
     * Returns the database's id for the address, which tests pass to WidgetPrefs and getAddress;
     * withForecast saves stubs/paris.json as its weather so widgets draw it without a fetch.
     */
    protected long addAddress(String name, double latitude, double longitude, boolean withForecast) throws Exception {
        DatabaseHelper databaseHelper = DataManager.getInstance().init(context);
        long id = databaseHelper.addAddress(new Address(0, name, latitude, longitude, false, null));
        if (withForecast) {
            databaseHelper.saveWeather(id, new String(Files.readAllBytes(Paths.get("stubs/paris.json")), "UTF-8"));
        }
        return id;
    }

    /**
     * Nothing is saved until the caller calls apply() on this editor.
     */
    protected SharedPreferences.Editor settings() {
        return PrefsHelper.getPreferences(context).edit();
    }

    /**
     * All providers inflate widget_weather, so OneRow and TwoRows widgets expose the same view
     * ids.
     */
    protected int addWidget(Class<? extends AppWidgetProvider> provider) {
        return widgets.createWidget(provider, R.layout.widget_weather);
    }

    protected View view(int appWidgetId, int viewId) {
        return widgets.getViewFor(appWidgetId).findViewById(viewId);
    }

    protected String text(int appWidgetId, int viewId) {
        return ((TextView) view(appWidgetId, viewId)).getText().toString();
    }

    /**
     * Idling delivers the broadcast the click sends, so the widget is redrawn before the caller
     * reads it.
     */
    protected void tap(int appWidgetId, int viewId) {
        view(appWidgetId, viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Drains the recorded service starts in order, dropping other services, and runs each
     * WidgetDataService with its own intent; idling every looper finishes work posted off the main
     * thread, then the main looper redraws. The queue is re-read, so starts made during a run are
     * handled too.
     */
    protected void runDataService() {
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(WidgetDataService.class.getName())) {
                Robolectric.buildService(WidgetDataService.class, intent).create().startCommand(0, 1);
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    shadowOf(looper).idle();
                }
                ShadowLooper.idleMainLooper();
            }
        }
    }

    private int addParisAndWidget() throws Exception {
        addAddress("Paris", 48.85, 2.35, true);
        return addWidget(OneRow.class);
    }

    /**
     * Idling delivers the broadcast to the provider before the caller asserts.
     */
    private void send(Intent intent) {
        context.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawShowsTheAddressOrAnEmptyView() throws Exception {
        int id = addWidget(OneRow.class);
        assertNotNull(view(id, R.id.tv_time_widget_empty));
        addAddress("Paris", 48.85, 2.35, true);
        long tokyo = addAddress("Tokyo", 35.68, 139.69, false);
        // Tokyo has no forecast; the widget shows Paris in the default 12-hour format, such as
        // "03:07 PM".
        WidgetSetup.updateAllWidgets(context);
        assertEquals("Paris", text(id, R.id.tv_widget_address));
        assertEquals("11°C", text(id, R.id.tv_widget_temperature));
        assertTrue(text(id, R.id.tv_widget_hour).matches("\\d\\d:\\d\\d [AP]M"));
        assertNotNull(((ImageView) view(id, R.id.iv_background_widget)).getDrawable());

        settings().putString("time_format", "24h").putString("temperature_unit", "F").apply();
        SimpleDateFormat parisHour = new SimpleDateFormat("HH:mm");
        parisHour.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        // Reading the Paris hour before and after the redraw lets a minute rollover, such as 14:59
        // to 15:00, still match one of the two.
        String before = parisHour.format(new Date());
        WidgetSetup.updateAllWidgets(context);
        assertTrue(Arrays.asList(before, parisHour.format(new Date())).contains(text(id, R.id.tv_widget_hour)));
        assertEquals("53°F", text(id, R.id.tv_widget_temperature));

        // An address without a stored forecast shows the not-found label.
        WidgetPrefs.setAddressId(context, id, tokyo);
        WidgetSetup.updateAllWidgets(context);
        assertEquals("Location not found", text(id, R.id.lbl_location_not_found));
    }

    @Test
    public void resizeStoresTheHeightAndRedrawsEveryWidget() throws Exception {
        // Fahrenheit is set after the OneRow widget was drawn, so 53°F on it proves resizing the
        // other widget redrew all of them.
        int other = addParisAndWidget();
        int id = addWidget(TwoRows.class);
        settings().putString("temperature_unit", "F").apply();
        Bundle options = new Bundle();
        // isMediumHeight takes no widget id, so the height derived from 230 is stored once for all
        // widgets.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 230);
        send(new Intent(context, TwoRows.class).setAction(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        assertTrue(WidgetPrefs.isMediumHeight(context));
        assertEquals(View.VISIBLE, view(id, R.id.tv_widget_summary).getVisibility());
        assertEquals(View.VISIBLE, view(id, R.id.widget_hourly_list).getVisibility());
        assertEquals("53°F", text(other, R.id.tv_widget_temperature));
    }

    @Test
    public void serviceRunsWhileWidgetsExistAndRedrawsThemEachMinute() throws Exception {
        // Listing WidgetService as running makes the disabled broadcast, sent when the last widget
        // goes, stop it; clearing the list makes the next added widget start it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, WidgetService.class);
        shadowOf(context.getSystemService(ActivityManager.class)).setServices(Arrays.asList(running));
        send(new Intent(context, OneRow.class).setAction(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(running.service, shadowOf(context).getNextStoppedService().getComponent());
        shadowOf(context.getSystemService(ActivityManager.class)).setServices(Arrays.asList());
        int id = addParisAndWidget();
        assertEquals(running.service, shadowOf(context).getNextStartedService().getComponent());

        // The service must be created for the tick to reach the app, since Android delivers
        // ACTION_TIME_TICK only to receivers registered at run time.
        Robolectric.buildService(WidgetService.class).create();
        settings().putString("temperature_unit", "F").apply();
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals("53°F", text(id, R.id.tv_widget_temperature));
    }

    @Test
    public void nextAndPreviousCycleThroughTheAddresses() throws Exception {
        // Stored order is Paris, Lyon, Nice and both ends wrap: next gives Lyon, previous twice
        // gives Paris then Nice, next gives Paris.
        int id = addParisAndWidget();
        addAddress("Lyon", 45.76, 4.84, true);
        addAddress("Nice", 43.7, 7.27, true);
        tap(id, R.id.iv_next_widget);
        assertEquals("Lyon", text(id, R.id.tv_widget_address));
        tap(id, R.id.iv_previous_widget);
        tap(id, R.id.iv_previous_widget);
        assertEquals("Nice", text(id, R.id.tv_widget_address));
        tap(id, R.id.iv_next_widget);
        assertEquals("Paris", text(id, R.id.tv_widget_address));
    }

    @Test
    public void refreshFetchesTheForecastOfKnownPlacesOnly() throws Exception {
        long paris = addAddress("Paris", 48.85, 2.35, false);
        long tokyo = addAddress("Tokyo", 35.68, 139.69, false);
        int id = addWidget(OneRow.class);
        // The server answers only "48.85,2.35", so Paris is fetched and Tokyo gets a 404.
        WeatherServer server = new WeatherServer(8765, "48.85,2.35", Paths.get("stubs/paris.json"));
        tap(id, R.id.iv_refresh_widget);
        // Until runDataService runs, the refresh stays in progress.
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        assertTrue(WidgetPrefs.isRefreshing(context, paris));
        runDataService();
        assertFalse(WidgetPrefs.isRefreshing(context, paris));
        assertEquals("11°C", text(id, R.id.tv_widget_temperature));

        WidgetPrefs.setAddressId(context, id, tokyo);
        tap(id, R.id.iv_refresh_widget);
        runDataService();
        // A failed fetch still clears the flag and saves no weather.
        assertFalse(WidgetPrefs.isRefreshing(context, tokyo));
        assertNull(DataManager.getInstance().getDatabaseHelper().getAddress(tokyo).getWeatherEntity());
        server.stop();
    }

    /**
     * onDataSetChanged reloads the rows as a host would after a page change; row 0 is inflated
     * without a parent and read as a TextView.
     */
    private String firstRow(RemoteViewsFactory factory) {
        factory.onDataSetChanged();
        return ((TextView) factory.getViewAt(0).apply(context, null)).getText().toString();
    }

    @Test
    public void rowTapsPageThroughTheLists() throws Exception {
        int id = addParisAndWidget();
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The factories come straight from the services with the widget id, so both lists show
        // Paris's stored forecast.
        RemoteViewsFactory hourly = Robolectric.buildService(WidgetHourlyService.class).create().get().onGetViewFactory(intent);
        RemoteViewsFactory daily = Robolectric.buildService(WidgetDailyService.class).create().get().onGetViewFactory(intent);
        assertEquals("12:00  11°C", firstRow(hourly));
        assertEquals("Wed  6°C / 13°C", firstRow(daily));
        // The host merges a row's fill-in intent into the list's template and sends it.
        Intent rowTap = new Intent(context, OneRow.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Hourly next moves the first hourly row from 12:00 to 15:00.
        send(rowTap.putExtra("com.innovative.weather.live.WIDGET_ACTION", "com.innovative.weather.live.WIDGET_HOURLY_NEXT"));
        assertEquals("15:00  12°C", firstRow(hourly));
        // putExtra overwrites the action on the same Intent, so rowTap now carries DAILY_NEXT: Wed
        // becomes Sat.
        send(rowTap.putExtra("com.innovative.weather.live.WIDGET_ACTION", "com.innovative.weather.live.WIDGET_DAILY_NEXT"));
        assertEquals("Sat  3°C / 8°C", firstRow(daily));
        // A second DAILY_NEXT returns to Wed, so the daily pages wrap.
        send(rowTap);
        assertEquals("Wed  6°C / 13°C", firstRow(daily));
    }

    /**
     * getNextStartedActivity consumes the intent the tap started, which then builds MainActivity
     * for inspection.
     */
    private MainActivity tapToOpen(int id, int viewId) {
        tap(id, viewId);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
    }

    @Test
    public void tapsOpenTheirAppTheAddressOrTheSettings() throws Exception {
        int id = addParisAndWidget();
        // By default the date opens the calendar app through a selector intent and the hour opens
        // the alarm list.
        tap(id, R.id.tv_widget_date);
        assertTrue(shadowOf(context).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_CALENDAR));
        tap(id, R.id.tv_widget_hour);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(context).getNextStartedActivity().getAction());
        // With both switches off, date and hour open MainActivity like the background, which shows
        // the address first in its content.
        settings().putBoolean("widget_open_calendar", false).putBoolean("widget_open_alarm", false).apply();
        for (int viewId : new int[]{R.id.tv_widget_date, R.id.tv_widget_hour, R.id.iv_background_widget}) {
            ViewGroup content = tapToOpen(id, viewId).findViewById(android.R.id.content);
            assertEquals("Paris", ((TextView) content.getChildAt(0)).getText().toString());
        }
        // Unchecking widget_settings_icon in the opened settings screen must hide the icon on the
        // next redraw.
        PreferenceFragment settings = (PreferenceFragment) tapToOpen(id, R.id.iv_widget_setting).getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) settings.findPreference("widget_settings_icon")).setChecked(false);
        WidgetSetup.updateAllWidgets(context);
        assertEquals(View.GONE, view(id, R.id.iv_widget_setting).getVisibility());
    }

    @Test
    public void powerSaveWarningShowsAndExplains() throws Exception {
        int id = addParisAndWidget();
        // Power-save mode must show the warning icon, and tapping it must show a custom toast with
        // the power-save text.
        shadowOf(context.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        WidgetSetup.updateAllWidgets(context);
        assertEquals(View.VISIBLE, view(id, R.id.iv_widget_warning).getVisibility());
        tap(id, R.id.iv_widget_warning);
        assertTrue(ShadowToast.showedCustomToast(context.getString(R.string.msg_power_save_mode_is_active), android.R.id.message));
    }
}
