/*
 * Clock-broadcast receiver owned by DXWidgetClientService. On a minute tick or a manual time
 * change, it starts a weather refresh when the cached weather is no longer fresh and no retry is
 * pending. It then fully redraws every widget. A time-zone change only redraws.
 */
package com.daldato.weather.dxwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.config.AppConfig;
import com.daldato.weather.util.WeatherUtils;

class TimeChangeReceiver extends BroadcastReceiver {

    final DXWidgetClientService service;

    TimeChangeReceiver(DXWidgetClientService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AppConfig.debugMode) {
            Log.e("sss", "        DXWigetClientService        accept       action = " + action);
        }
        if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
            if (AppConfig.debugMode) {
                Log.e("sss", "        !WeatherUtil.isCurrentWeatherCachable(mInstance)  = " + !WeatherUtils.isGlobalWeatherFresh(DXWidgetClientService.instance));
            }
            // While sRetrying is set, ticks skip the refresh; RetryTask clears the flag after its
            // fetch.
            if (!WeatherUtils.isGlobalWeatherFresh(DXWidgetClientService.instance)
                    && !WeatherContentManager.sRetrying) { // try to update
                if (AppConfig.debugMode) {
                    Log.e("sss", " ---------------------------------------------------------------------  ");
                }
                // With a null callback, completion produces no toast or extra redraw, unlike a
                // refresh started by a tap.
                WeatherContentManager.refreshWeather(null, false);
            }

            // Redraws on every tick, so the clock digits advance each minute even when no refresh
            // starts.
            DXWidgetClientService.updateWidgetHeavily();
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            DXWidgetClientService.updateWidgetHeavily();
        }
    }
}
