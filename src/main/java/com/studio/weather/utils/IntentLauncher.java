/*
 * Opens the system calendar or alarm screen from any context and reports power-save mode. start
 * adds FLAG_ACTIVITY_NEW_TASK, which startActivity needs outside an activity. It logs rather than
 * throws when no app handles the intent.
 */
package com.studio.weather.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.AlarmClock;

import core.utils.Logger;

public class IntentLauncher {

    public static boolean isPowerSaveModeOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
    }

    public static void openCalendar(Context context) {
        // The selector targets whichever app declares the calendar category, not a fixed package.
        start(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR));
    }

    public static void openAlarm(Context context) {
        start(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
        }
    }
}
