/*
 * Turns taps and lifecycle broadcasts into home-screen weather widget updates and keeps the
 * background widget service running only while widgets exist. Subclasses supply the layout, the
 * row count and the per-widget drawing in updateWidget. The base class binds click targets, and
 * every button sends a broadcast back to the same provider. onReceive reads the action from that
 * broadcast's extras and runs navigation, refresh or launches. onUpdate loads config, the
 * database, address count and time format, then calls updateWidget for each id. Launcher height
 * changes are stored in preferences by row count, and the height checks read them back.
 */
package com.studio.weather.appwidgets.providers;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.innovative.weather.live.R;
import com.studio.weather.appwidgets.WidgetNavigator;
import com.studio.weather.appwidgets.items.WidgetDailyService;
import com.studio.weather.appwidgets.items.WidgetHourlyService;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.repository.DataManager;
import com.studio.weather.repository.local.prefs.PreferenceHelper;
import com.studio.weather.services.WidgetDataService;
import com.studio.weather.services.WidgetService;
import com.studio.weather.ui.custom.BlurDrawable;
import com.studio.weather.ui.main.MainActivity;
import com.studio.weather.utils.DateFormatter;
import com.studio.weather.utils.IntentLauncher;
import com.studio.weather.utils.config.ConfigLoader;

import core.utils.AppUtils;
import core.utils.Logger;
import core.utils.PrefsHelper;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Shared base for the widget providers. Concrete subclasses differ in layout, row count and how
 * updateWidget fills the views, while broadcast dispatch, height buckets and service control live
 * here.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Height thresholds per row count (1 to 4), compared with the max height stored in
     * onAppWidgetOptionsChanged. For every row count small <= medium <= large (one row: 89, 100,
     * 125), so a large result implies medium, and medium implies small.
     */
    protected static final int HEIGHT_SMALL_1 = 89;
    protected static final int HEIGHT_SMALL_2 = 198;
    protected static final int HEIGHT_SMALL_3 = 308;
    protected static final int HEIGHT_SMALL_4 = 417;
    protected static final int HEIGHT_LARGE_1 = 125;
    protected static final int HEIGHT_LARGE_2 = 270;
    protected static final int HEIGHT_LARGE_3 = 415;
    protected static final int HEIGHT_LARGE_4 = 560;
    protected static final int HEIGHT_MEDIUM_1 = 100;
    protected static final int HEIGHT_MEDIUM_2 = 224;
    protected static final int HEIGHT_MEDIUM_3 = 345;
    protected static final int HEIGHT_MEDIUM_4 = 468;

    /**
     * Created lazily in onReceive or onUpdate from the database helper, and reused for later calls
     * on the same provider instance.
     */
    protected WidgetNavigator navigator;
    /**
     * Replaced by loadTimeFormat in onUpdate. Any value other than "12h" selects the 24-hour
     * "HH:mm" pattern in the empty-view builders.
     */
    protected String timeFormat = "12h";
    /**
     * Set in onUpdate before the updateWidget loop, so subclasses can read the current number of
     * saved addresses while drawing.
     */
    protected int addressCount = 0;

    /**
     * Called once per widget id from onUpdate, after addressCount and timeFormat are loaded.
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Picks the preference key and threshold set used by the height checks and
     * onAppWidgetOptionsChanged. A value outside 1 to 4 makes every height check false and stores
     * no height.
     */
    public abstract int getRowCount();

    /**
     * Used by showRefreshing to build the views it pushes, so it must name this provider's main
     * layout.
     */
    public abstract int getLayoutId(Context context);

    //set click intent for each button or control on widget
    protected void bindCommonViews(Context context, RemoteViews remoteViews, int appWidgetId, Address currentAddress) {

        // Each control gets a broadcast to this provider with its action in the extras, and
        // onReceive dispatches on it. The "Fake Refresh" action matches no branch in onReceive, so
        // tapping the spinning icon only runs the service check there.
        PendingIntent nextPendingIntent = createActionIntent(context, appWidgetId, "com.innovative.weather.live.WIDGET_NEXT");
        PendingIntent previousPendingIntent = createActionIntent(context, appWidgetId, "com.innovative.weather.live.WIDGET_PREVIOUS");
        PendingIntent refreshPendingIntent = createActionIntent(context, appWidgetId, "com.innovative.weather.live.WIDGET_REFRESH");
        PendingIntent fakeRefreshPendingIntent = createActionIntent(context, appWidgetId, "Fake Refresh");
        // Built with 11 in place of the widget id, so its intent action is
        // "WIDGET_POWER_SAVE_MODE_WARNING11" for every widget; onReceive only shows a toast for it
        // and never uses the id.
        PendingIntent powerSaveModePendingIntent = createActionIntent(context, 11, "WIDGET_POWER_SAVE_MODE_WARNING");

        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakeRefreshPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_widget_warning, powerSaveModePendingIntent);


        // List rows take a click template instead of per-view intents. A row tap combines the
        // template with the row's fill-in intent and reaches onReceive with the DAILY_NEXT or
        // HOURLY_NEXT action for this widget.
        remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, createActionIntent(context, appWidgetId, "com.innovative.weather.live.WIDGET_DAILY_NEXT"));
        remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, createActionIntent(context, appWidgetId, "com.innovative.weather.live.WIDGET_HOURLY_NEXT"));

        setOpenClicks(context, remoteViews, appWidgetId);

        // Using the widget id as the action gives each widget its own PendingIntent under request
        // code 0, so FLAG_UPDATE_CURRENT does not overwrite another widget's address extra. A null
        // address sends an empty name.
        Intent openDetailFragment = new Intent(context, MainActivity.class);
        openDetailFragment.setAction(String.valueOf(appWidgetId));
        openDetailFragment.putExtra("address_name", currentAddress == null ? "" : currentAddress.getFormattedAddress());
        openDetailFragment.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openDetailActivity = PendingIntent.getActivity(context, 0, openDetailFragment, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.iv_background_widget, openDetailActivity);

        // This intent has no per-widget action or data, so all widgets share one PendingIntent.
        // Its request code is the numeric value of FLAG_UPDATE_CURRENT.
        Intent configIntent = new Intent(context, MainActivity.class);
        configIntent.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context,
                PendingIntent.FLAG_UPDATE_CURRENT,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_widget_setting, configPendingIntent);

        // Visibility is recomputed on every bind, so toggling the setting takes effect on the next
        // redraw of each widget.
        if (WidgetConfig.isSettingsIconEnabled(context)) {
            remoteViews.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }

        // The warning icon is shown only while power save mode is reported on. Its click (bound
        // above) shows a toast explaining it.
        if (IntentLauncher.isPowerSaveModeOn(context)) {
            remoteViews.setViewVisibility(R.id.iv_widget_warning, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_widget_warning, View.GONE);
        }

    }

    /**
     * The date and time text route through broadcasts instead of direct activity intents, so
     * onReceive can choose at tap time between the calendar or alarm app and MainActivity based on
     * WidgetConfig.
     */
    private void setOpenClicks(Context context, RemoteViews remoteViews, int appWidgetId) {
        PendingIntent openCalendar = createActionIntent(context, appWidgetId, "WIDGET_OPEN_CALENDAR");
        PendingIntent openAlarm = createActionIntent(context, appWidgetId, "WIDGET_OPEN_ALARM");
        remoteViews.setOnClickPendingIntent(R.id.tv_widget_date, openCalendar);
        remoteViews.setOnClickPendingIntent(R.id.tv_widget_hour, openAlarm);
    }

    /**
     * Starts MainActivity for the address shown on this widget. NEW_TASK is needed because the
     * context is a receiver context, not an activity. Failures are printed and swallowed so a bad
     * launch does not crash the broadcast.
     */
    private void openMainActivity(Context context, int appWidgetId) {
        try {
            long addressId = WidgetPrefs.getAddressId(context, appWidgetId);
            Intent openMainActivity = new Intent(context, MainActivity.class);
            openMainActivity.setAction(String.valueOf(appWidgetId));
            openMainActivity.putExtra("address_id", addressId);
            openMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(openMainActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the height stored for this row count. The default 1 is below every threshold, so the
     * result is false until the launcher has reported a size. Example: two rows with 210 stored
     * gives 210 >= 198, true. For one or two rows, a device model starting with "SM-G950F" always
     * counts as small.
     */
    protected boolean hasSmallHeight(Context context) {
        String deviceModel = Build.MODEL;
        if (getRowCount() == 1) {
            return PrefsHelper.getValue(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= HEIGHT_SMALL_1 || deviceModel.startsWith("SM-G950F");
        } else if (getRowCount() == 2) {
            return PrefsHelper.getValue(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= HEIGHT_SMALL_2 || deviceModel.startsWith("SM-G950F");
        } else if (getRowCount() == 3) {
            return PrefsHelper.getValue(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= HEIGHT_SMALL_3;
        } else if (getRowCount() == 4) {
            return PrefsHelper.getValue(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= HEIGHT_SMALL_4;
        }
        return false;
    }

    /**
     * Same lookup as hasSmallHeight with the medium thresholds. Example: three rows with 350
     * stored gives 350 >= 345, true, while hasLargeHeight needs 415.
     */
    protected boolean hasMediumHeight(Context context) {
        if (getRowCount() == 1) {
            return PrefsHelper.getValue(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= HEIGHT_MEDIUM_1;
        } else if (getRowCount() == 2) {
            return PrefsHelper.getValue(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= HEIGHT_MEDIUM_2;
        } else if (getRowCount() == 3) {
            return PrefsHelper.getValue(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= HEIGHT_MEDIUM_3;
        } else if (getRowCount() == 4) {
            return PrefsHelper.getValue(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= HEIGHT_MEDIUM_4;
        }
        return false;
    }

    /**
     * Same lookup with the large thresholds, the highest bucket for each row count.
     */
    protected boolean hasLargeHeight(Context context) {
        if (getRowCount() == 1) {
            return PrefsHelper.getValue(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= HEIGHT_LARGE_1;
        } else if (getRowCount() == 2) {
            return PrefsHelper.getValue(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= HEIGHT_LARGE_2;
        } else if (getRowCount() == 3) {
            return PrefsHelper.getValue(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= HEIGHT_LARGE_3;
        } else if (getRowCount() == 4) {
            return PrefsHelper.getValue(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= HEIGHT_LARGE_4;
        }
        return false;
    }

    /**
     * Starts WidgetService when any widget exists and it is not running, and stops it when none
     * exist and it is running. Repeated calls are harmless, and a null context does nothing. It is
     * called from almost every callback so the service tracks widget presence.
     */
    public static void updateWidgetService(Context context) {
        if (context != null) {
            if (WidgetSetup.hasWidgets(context) && !AppUtils.isServiceRunning(context, WidgetService.class)) {
                WidgetService.start(context);
            }

            if (!WidgetSetup.hasWidgets(context)) {
                if (AppUtils.isServiceRunning(context, WidgetService.class)) {
                    WidgetService.stop(context);
                }
            }
        }
    }

    /**
     * Reads the time format before applying the stored settings. If either call throws, the
     * earlier timeFormat value stays in place.
     */
    private void loadTimeFormat(Context context) {
        try {
            timeFormat = PreferenceHelper.getTimeFormat(context);
            PreferenceHelper.loadSettings(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the last widget lets updateWidgetService stop the background service.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        updateWidgetService(context);
    }

    /**
     * Runs when the last instance of this provider goes away; the service check decides whether
     * any widget of any provider remains.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        updateWidgetService(context);
    }

    /**
     * The first instance of this provider being placed starts the service if it is not already
     * running.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        updateWidgetService(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        ConfigLoader.load(context);
        // The cast unboxes the launcher-supplied max height, so the options bundle must carry
        // OPTION_APPWIDGET_MAX_HEIGHT.
        int maxHeight = (Integer) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        // The height is stored under one key per row count, shared by every widget with that row
        // count. The medium flag is a single preference, set by whichever provider last changed
        // size. Example: four rows at 470 stores 470 and sets medium, since 470 >= 468.
        if (getRowCount() == 1) {
            PrefsHelper.putValue(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= HEIGHT_MEDIUM_1) {
                WidgetPrefs.setMediumHeight(context, true);
            } else {
                WidgetPrefs.setMediumHeight(context, false);
            }
        } else if (getRowCount() == 2) {
            PrefsHelper.putValue(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= HEIGHT_MEDIUM_2) {
                WidgetPrefs.setMediumHeight(context, true);
            } else {
                WidgetPrefs.setMediumHeight(context, false);
            }
        } else if (getRowCount() == 3) {
            PrefsHelper.putValue(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= HEIGHT_MEDIUM_3) {
                WidgetPrefs.setMediumHeight(context, true);
            } else {
                WidgetPrefs.setMediumHeight(context, false);
            }
        } else if (getRowCount() == 4) {
            PrefsHelper.putValue(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= HEIGHT_MEDIUM_4) {
                WidgetPrefs.setMediumHeight(context, true);
            } else {
                WidgetPrefs.setMediumHeight(context, false);
            }
        }

        // Every widget is redrawn so the new height bucket applies to the layouts chosen in
        // updateWidget.
        WidgetSetup.updateAllWidgets(context);

        Logger.debug("\n---------------\nRow: " + getRowCount() +
                "\nmaxHeight: " + maxHeight +
                "\n---------------");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so the standard update, delete and options broadcasts still reach
        // onUpdate and the other callbacks. The service check runs on every broadcast.
        super.onReceive(context, intent);
        updateWidgetService(context);
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            // The action comes from the extras, not from intent.getAction(), because
            // createActionIntent appends the widget id to the action. Without an id extra,
            // appWidgetId stays -1.
            int appWidgetId = -1;
            String action = "";
            if (extras.containsKey("com.innovative.weather.live.WIDGET_ACTION")) {
                action = extras.getString("com.innovative.weather.live.WIDGET_ACTION", "");
            }
            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            if (!action.isEmpty()) {
                // Nothing is dispatched if the database helper is still unavailable after init,
                // because navigation and refresh both read addresses from it.
                DataManager.getInstance().init(context);
                if (DataManager.getInstance().getDatabaseHelper() == null) {
                    return;
                }
                Logger.info("[" + appWidgetId + "]: " + action);
                if (navigator == null) {
                    navigator = new WidgetNavigator(DataManager.getInstance().getDatabaseHelper());
                }

                if (action.equals("com.innovative.weather.live.WIDGET_NEXT")) {
                    navigator.showNextAddress(context, appWidgetId);
                }

                if (action.equals("com.innovative.weather.live.WIDGET_PREVIOUS")) {
                    navigator.showPreviousAddress(context, appWidgetId);
                }

                // A leftover refreshing flag for the address is cleared first. A new refresh
                // starts only when the address still exists and the network is up: the spinner is
                // shown, the flag is set and the service is asked to fetch. Otherwise nothing
                // visible changes.
                if (action.equals("com.innovative.weather.live.WIDGET_REFRESH")) {
                    long addressId = WidgetPrefs.getAddressId(context, appWidgetId);
                    if (WidgetPrefs.isRefreshing(context, addressId)) {
                        WidgetPrefs.clearRefreshing(context, addressId);
                    }
                    if (DataManager.getInstance().getDatabaseHelper().getAddress(addressId) != null) {
                        if (AppUtils.isNetworkAvailable(context)) {
                            showRefreshing(context, appWidgetId, addressId);
                            WidgetPrefs.setRefreshing(context, appWidgetId, addressId);
                            sendRefreshToService(context, addressId, appWidgetId);
                        }
                    }
                }

                // Records this widget id in WidgetPrefs.hourlyWidgetIds, then redraws only this
                // widget.
                if (action.equals("com.innovative.weather.live.WIDGET_HOURLY_NEXT")) {
                    WidgetPrefs.hourlyWidgetIds.add(String.valueOf(appWidgetId));
                    WidgetSetup.refreshWidget(context, appWidgetId);
                }

                // Same as the hourly branch, using the daily id collection.
                if (action.equals("com.innovative.weather.live.WIDGET_DAILY_NEXT")) {
                    WidgetPrefs.dailyWidgetIds.add(String.valueOf(appWidgetId));
                    WidgetSetup.refreshWidget(context, appWidgetId);
                }

                // Opens the calendar when enabled in the widget config; otherwise it opens the app
                // on this widget's address.
                if (action.equals("WIDGET_OPEN_CALENDAR")) {
                    if (WidgetConfig.isOpenCalendarEnabled(context)) {
                        IntentLauncher.openCalendar(context);
                    } else {
                        openMainActivity(context, appWidgetId);
                    }
                }

                // Same choice as the calendar branch, for the alarm app.
                if (action.equals("WIDGET_OPEN_ALARM")) {
                    if (WidgetConfig.isOpenAlarmEnabled(context)) {
                        IntentLauncher.openAlarm(context);
                    } else {
                        openMainActivity(context, appWidgetId);
                    }
                }

                // The only response to the warning icon; the widget is not redrawn.
                if (action.equals("WIDGET_POWER_SAVE_MODE_WARNING")) {
                    ToastUtils.showLong(context.getString(R.string.msg_power_save_mode_is_active));
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Config and database are loaded first because updateWidget depends on both. The navigator
        // is built before the null check, and the method returns before any widget is drawn if the
        // database helper is missing.
        ConfigLoader.load(context);
        DataManager.getInstance().init(context);
        if (navigator == null) {
            navigator = new WidgetNavigator(DataManager.getInstance().getDatabaseHelper());
        }

        if (DataManager.getInstance().getDatabaseHelper() == null) {
            return;
        }
        // addressCount and timeFormat are set before the loop so each updateWidget call sees the
        // same values.
        addressCount = DataManager.getInstance().getDatabaseHelper().getAddresses().size();

        loadTimeFormat(context);

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }

        // super.onUpdate runs last, after every widget has been drawn and the service checked.
        updateWidgetService(context);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds the "location not found" layout that still shows the date in the device zone and the
     * current time. The common buttons are bound to the current address from WidgetConfig.
     */
    protected RemoteViews createTransparentEmptyViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_empty);
        remoteViews.setTextViewText(R.id.lbl_location_not_found, context.getString(R.string.lbl_location_not_found));

        remoteViews.setTextViewText(R.id.tv_widget_date, DateFormatter.formatDate(context, TimeZone.getDefault().getID()));
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_widget_hour, AppUtils.formatTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_widget_hour, AppUtils.formatTime(System.currentTimeMillis(), "HH:mm"));
        }

        setOpenClicks(context, remoteViews, appWidgetId);
        bindCommonViews(context, remoteViews, appWidgetId, WidgetConfig.getCurrentAddress(context));

        // A tap on the root opens MainActivity with the widget id extra. The per-id action keeps
        // each widget's PendingIntent separate, and the request code is the value of
        // FLAG_UPDATE_CURRENT.
        Intent openMainActivity = new Intent(context, MainActivity.class);
        openMainActivity.setAction(String.valueOf(appWidgetId));
        openMainActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        openMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openDetailActivity = PendingIntent.getActivity(context,
                PendingIntent.FLAG_UPDATE_CURRENT,
                openMainActivity,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.rl_widget, openDetailActivity);
        return remoteViews;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindListAdapters(Context context, RemoteViews remoteViews, int appWidgetId) {
        // HOURLY
        Intent hourlyIntent = new Intent(context, WidgetHourlyService.class);
        hourlyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Setting the data to the intent's own URI makes intents for different widget ids unequal
        // under Intent.filterEquals. Each widget then gets its own list factory instead of sharing
        // the first one bound.
        hourlyIntent.setData(Uri.parse(hourlyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_hourly_list, hourlyIntent);
        // The empty layout is shown while the hourly list has no rows.
        remoteViews.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);

        // DAILY
        Intent dailyIntent = new Intent(context, WidgetDailyService.class);
        dailyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Same per-widget uniqueness trick as the hourly list, applied to the daily list service
        // intent.
        dailyIntent.setData(Uri.parse(dailyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_daily_list, dailyIntent);
        remoteViews.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);
    }

    protected RemoteViews createEmptyViews(Context context, int appWidgetId) {
        // Builds a fallback layout that shows the weekday and date over two lines plus the current
        // time in the chosen format.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        remoteViews.setTextViewText(R.id.tv_day_widget_empty, AppUtils.formatTime(System.currentTimeMillis(), "EEEE,\nMMMM dd yyyy"));

        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, AppUtils.formatTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, AppUtils.formatTime(System.currentTimeMillis(), "HH:mm"));
        }

        // A tap opens MainActivity for this widget. Request code 0 with the per-id action still
        // yields one PendingIntent per widget.
        Intent openMainActivity = new Intent(context, MainActivity.class);
        openMainActivity.setAction(String.valueOf(appWidgetId));
        openMainActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        openMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent openDetailActivity = PendingIntent.getActivity(context,
                0,
                openMainActivity,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget_empty, openDetailActivity);

        return remoteViews;
    }

    protected void pushUpdate(Context context, int[] appWidgetIds, RemoteViews remoteViews) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // A null id array updates every instance of this provider class through its ComponentName.
        if (appWidgetIds != null) {
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        } else {
            appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), remoteViews);
        }
    }

    //the intent to notify the BaseWidgetProvider class that a user pressed a button
    protected PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        // Targeting getClass() sends the broadcast to the concrete subclass that drew the widget.
        // Appending the id makes the action unique, for example "WIDGET_OPEN_ALARM" with id 42
        // becomes "WIDGET_OPEN_ALARM42". Without it, request code 0 and FLAG_UPDATE_CURRENT would
        // make every button share one PendingIntent, and the last extras written would win.
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // onReceive reads this plain action from the extras, since the intent action carries the
        // id suffix.
        intent.putExtra("com.innovative.weather.live.WIDGET_ACTION", action);
        intent.setAction(action + appWidgetId);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected void sendRefreshToService(Context context, long addressId, int appWidgetId) {
        try {
            // The service gets a refresh marker, the address to fetch and the widget to redraw.
            // Start failures are printed so the receiver continues.
            Intent refreshIntent = new Intent(context, WidgetDataService.class);
            refreshIntent.putExtra("com.innovative.weather.live.WIDGET_REFRESH", "com.innovative.weather.live.WIDGET_REFRESH");
            refreshIntent.putExtra("address_id", addressId);
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            WidgetDataService.start(context, refreshIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showRefreshing(Context context, int appWidgetId, long addressId) {
        // The refresh icon is swapped for its animated copy in this widget's layout until the next
        // full redraw.
        WidgetPrefs.setRefreshing(context, appWidgetId, addressId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        pushUpdate(context, new int[]{appWidgetId}, remoteViews);
    }

    /**
     * Alpha runs from 0 to 1 and is scaled to 0 to 255, so 0.6 gives round(153.0), which is 153.
     * Only a missing color resource is caught and logged; the background is then left unchanged.
     */
    protected void setBackgroundAlpha(Context context, RemoteViews remoteViews, int appWidgetId, float alpha) {
        try {
            Drawable backgroundDrawable = makeGradient(context, R.color.dark, R.color.dark);
            backgroundDrawable.setAlpha(Math.round(alpha * 255));
            Bitmap original = BlurDrawable.toBitmap(backgroundDrawable);
            // The canvas wraps original, so whatever blurDrawable draws ends up in the bitmap set
            // on the background view.
            Canvas canvas = new Canvas(original);
            BlurDrawable blurDrawable = new BlurDrawable(original);
            blurDrawable.setRadius(50.0f);
            blurDrawable.draw(canvas);
            remoteViews.setImageViewBitmap(R.id.iv_background_widget, original);
        } catch (Resources.NotFoundException e) {
            Logger.error(e);
        }
    }

    /**
     * A left-to-right gradient; with the same color at both ends it draws a flat fill.
     */
    private GradientDrawable makeGradient(Context context, int startColor, int endColor) {
        return new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{ContextCompat.getColor(context, startColor), ContextCompat.getColor(context, endColor)});
    }

    protected int computeOffset(Address currentAddress, WeatherEntity weatherEntity) {
        TimeZone tz;
        int offset;
        try {
            // The stored offset is in hours and is converted to milliseconds, so 5.5 hours gives
            // 19,800,000 ms.
            offset = (int) (weatherEntity.getOffset() * 60.0F * 60.0F * 1000.0F);
            // during daylight saving time the zone's current offset replaces the stored one
            if (currentAddress.isCurrentAddress()) {
                // The current-location address uses the device zone, while other addresses use the
                // zone id from the weather data.
                tz = TimeZone.getDefault();
                int standardOffset = tz.getRawOffset();
                if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                    standardOffset += tz.getDSTSavings();
                    if (offset != standardOffset) {
                        offset = standardOffset;
                    }
                }
            } else {
                // Outside daylight time the stored offset is returned unchanged. Example: stored
                // -5 h is -18,000,000 ms; in daylight time with a raw offset of -18,000,000 and
                // 3,600,000 savings, the result is -14,400,000.
                tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
                int standardOffset = tz.getRawOffset();
                if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                    standardOffset += tz.getDSTSavings();
                    if (offset != standardOffset) {
                        offset = standardOffset;
                    }
                }
            }
            return offset;
        } catch (Exception e) {
            Logger.error(e);
            return 0;
        }
    }
}
