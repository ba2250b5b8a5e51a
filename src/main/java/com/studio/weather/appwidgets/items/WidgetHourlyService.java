/*
 * Serves a widget's hourly forecast list by handing each bound list a WidgetListFactory with daily
 * set to false.
 */
package com.studio.weather.appwidgets.items;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetHourlyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetListFactory(getApplicationContext(), intent, false);
    }
}
