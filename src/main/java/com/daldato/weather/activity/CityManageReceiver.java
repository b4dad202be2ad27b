/*
 * Listens for the weather-arrived broadcast while this city management screen has the receiver
 * registered, and on receipt calls the screen's city manager to refresh its city list silently.
 */
package com.daldato.weather.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CityManageReceiver extends BroadcastReceiver {
    final WeatherCityManageActivity activity;

    CityManageReceiver(final WeatherCityManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // Any other action is ignored.
        if ("com.daldato.weather.GOT_WEATHER_ACTION".equals(action)) {
            activity.cityManager.refreshCityListSilently();
        }
    }
}
