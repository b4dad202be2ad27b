/*
 * Finishes a fetch started by a city change. The toast reports success when the current city now
 * has cached weather, and shows the no-network hint otherwise. Both widget kinds are then redrawn,
 * and the got-weather action is broadcast so other listeners can reload.
 */
package com.daldato.weather.widget;

import android.content.Intent;
import android.widget.Toast;

import com.daldato.weather.R;
import com.daldato.weather.WeatherApplication;
import com.daldato.weather.cache.UpdateCallback;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.dxwidget.DXWidgetClientService;
import com.daldato.weather.util.ToastUtils;

class CityChangeCallback implements UpdateCallback {

    final AutoUpdateReceiver receiver;

    CityChangeCallback(AutoUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onDone() {
        // Success is judged only by whether the cache holds an entry for the current city after
        // the fetch, not by the fetch's own outcome.
        if (WeatherContentManager.getCachedWeather(WeatherContentManager.sCurrentCity) != null) {
            ToastUtils.showToast(WeatherApplication.getInstance(),
                    R.string.weather_refresh_success_hint, Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showToast(WeatherApplication.getInstance(),
                    R.string.weather_refresh_no_network_hint, Toast.LENGTH_SHORT);
        }
        WeatherWidgetProvider.updateAllWidgets();
        DXWidgetClientService.updateWidgetHeavily();
        Intent intent = new Intent();
        intent.setAction("com.daldato.weather.GOT_WEATHER_ACTION");
        WeatherApplication.getInstance().sendBroadcast(intent);
    }

}
