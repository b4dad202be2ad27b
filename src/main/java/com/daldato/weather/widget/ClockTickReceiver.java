/*
 * On a clock tick or time change, starts a weather refresh when the cached global weather is stale
 * and no retry is running, then redraws all widgets. A time zone change only redraws, and any
 * other action goes to the parent receiver.
 */
package com.daldato.weather.widget;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.config.AppConfig;
import com.daldato.weather.util.WeatherUtils;

/**
 * Redraws the home widget on the time actions; network, city and location changes go to {@link AutoUpdateReceiver}.
 */
class ClockTickReceiver extends AutoUpdateReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
            // Checking sRetrying keeps each minute's tick from starting another refresh while that
            // flag is set.
            if (!WeatherUtils.isGlobalWeatherFresh(context) && !WeatherContentManager.sRetrying) { // try to update
                if (AppConfig.debugMode) {
                    Log.e("sss", "        WeatherWidgetProvider        refresh on   action = " + action);
                }
                WeatherContentManager.refreshWeather(null, false);
            }
            WeatherWidgetProvider.updateAllWidgets();
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            WeatherWidgetProvider.updateAllWidgets();
        } else {
            super.onReceive(context, intent);
        }
    }
}
