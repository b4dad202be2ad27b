/*
 * Dialog button handler that opens the weather configuration page in a viewer app when external
 * storage is mounted. Otherwise it shows a toast saying the SD card was not found.
 */
package com.daldato.weather.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.daldato.weather.R;
import com.daldato.weather.util.SystemUtils;

class WeatherConfigClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    WeatherConfigClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (SystemUtils.isSdCardMounted()) {
            final Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("http://short-link.example/own/desktop/weather-config"));
            // If starting the activity fails for any reason, for example because no app handles
            // the view intent, the exception is swallowed and the click simply does nothing.
            try {
                activity.startActivity(intent);
            } catch (Exception activityNotFoundException) {
            }
        } else {
            Toast.makeText(activity, R.string.weather_config_sdcard_notfound_toast, Toast.LENGTH_SHORT).show();
        }
    }
}
