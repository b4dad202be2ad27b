/*
 * Runs after the fetch that follows the has-location broadcast. It redraws both widget kinds and
 * broadcasts the got-weather action, the same steps GotWeatherCallback takes.
 */
package com.daldato.weather.widget;

import android.content.Intent;

import com.daldato.weather.WeatherApplication;
import com.daldato.weather.cache.UpdateCallback;
import com.daldato.weather.dxwidget.DXWidgetClientService;

class WeatherReadyCallback implements UpdateCallback {

    final AutoUpdateReceiver receiver;

    WeatherReadyCallback(AutoUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onDone() {
        DXWidgetClientService.updateWidgetHeavily();
        WeatherWidgetProvider.updateAllWidgets();
        Intent intent = new Intent();
        intent.setAction("com.daldato.weather.GOT_WEATHER_ACTION");
        WeatherApplication.getInstance().sendBroadcast(intent);
    }

}
