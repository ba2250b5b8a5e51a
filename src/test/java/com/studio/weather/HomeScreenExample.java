/*
 * Prints what the widget shows after each step of a scripted session instead of asserting: a local
 * WeatherServer serves the "48.85,2.35" forecast, two addresses are stored without forecasts, and
 * a FourRows widget is added, refreshed, fed by the data service and moved to the next address.
 */
package com.studio.weather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.innovative.weather.live.R;
import com.studio.weather.appwidgets.providers.WeatherWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import weatherserver.WeatherServer;

// The README's start; not part of the test run.
@RunWith(RobolectricTestRunner.class)
public class HomeScreenExample extends WidgetJobsTest {

    @Test
    public void run() throws Exception {
        WeatherServer server = new WeatherServer(8765, "48.85,2.35", Paths.get("stubs/paris.json"));
        addAddress("Paris, France", 48.85, 2.35, false);
        addAddress("Tokyo, Japan", 35.68, 139.69, false);
        int id = addWidget(WeatherWidgetProvider.FourRows.class);
        print("Widget added", id);
        tap(id, R.id.iv_refresh_widget);
        print("Refresh tapped", id);
        runDataService();
        print("Forecast fetched", id);
        tap(id, R.id.iv_next_widget);
        print("Next tapped", id);
        server.stop();
    }

    private void print(String step, int id) {
        // texts puts " | " before each text, so a widget showing Paris and 11°C prints "Refresh
        // tapped: | Paris | 11°C".
        System.out.println(step + ":" + texts(widgets.getViewFor(id)));
    }

    /**
     * Skips hidden views together with their whole subtree and collects the non-empty TextView
     * texts depth first.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String text = view instanceof TextView && ((TextView) view).length() > 0 ? " | " + ((TextView) view).getText() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }
}
