/*
 * Keeps a receiver registered for the minute tick and for power-save mode changes, and redraws all
 * widgets on each broadcast. start and stop wrap startService and stopService. Registering in
 * onCreate and unregistering in onDestroy ties the receiver's life to the service's.
 */
package com.studio.weather.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.studio.weather.appwidgets.providers.WidgetSetup;

// Runs while widgets exist: redraws them each minute and when power-save mode changes.
public class WidgetService extends Service {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WidgetSetup.updateAllWidgets(context);
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, WidgetService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WidgetService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_TIME_TICK reaches only receivers registered in code, so a running service is
        // needed to receive it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service runs only through start.
        return null;
    }
}
