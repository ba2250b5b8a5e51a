/*
 * Opens in one of two ways, chosen by the launch intent. With the OPEN_WIDGET_SETTINGS extra it
 * shows the widget settings screen built from R.xml.widget_settings; otherwise it shows an address
 * name. The name comes from the address_name extra, or else from the database row named by the
 * address_id extra, or else is empty.
 */
package com.studio.weather.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.innovative.weather.live.R;
import com.studio.weather.data.models.Address;
import com.studio.weather.repository.DataManager;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only the key's presence counts; its value is never read.
        if (intent.hasExtra("OPEN_WIDGET_SETTINGS")) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
            return;
        }
        String addressName = intent.getStringExtra("address_name");
        if (addressName == null) {
            // init rather than getDatabaseHelper, since this may be the first use of DataManager
            // in the process.
            Address address = DataManager.getInstance().init(this).getAddress(intent.getLongExtra("address_id", -1));
            addressName = address == null ? "" : address.getFormattedAddress();
        }
        TextView textView = new TextView(this);
        textView.setText(addressName);
        setContentView(textView);
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.widget_settings);
        }
    }
}
