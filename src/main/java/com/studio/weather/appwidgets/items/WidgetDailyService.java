/*
 * Serves a widget's daily forecast list by handing each bound list a WidgetListFactory with daily
 * set to true.
 */
package com.studio.weather.appwidgets.items;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetDailyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetListFactory(getApplicationContext(), intent, true);
    }
}
