/*
 * Final step of a full weather refresh. It shows the current city's cached weather in whichever
 * pager views exist, even when that weather is null. It then updates the launcher widget and all
 * home screen widgets. Last, it broadcasts the weather-arrived action, which receivers such as
 * CityManageReceiver use to reload.
 */
package com.daldato.weather.activity;

import android.content.Intent;

import com.daldato.weather.cache.UpdateCallback;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.dxwidget.DXWidgetClientService;
import com.daldato.weather.model.WeatherInfo;
import com.daldato.weather.widget.WeatherWidgetProvider;

class WeatherUpdateCallback implements UpdateCallback {
    final MainActivity activity;

    WeatherUpdateCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        final WeatherInfo w = WeatherContentManager.getCachedWeather(WeatherContentManager.sCurrentCity);
        if (null != activity.mainView) {
            activity.mainView.showWeather(w);
        }

        if (null != activity.detailView) {
            activity.detailView.updateWeather(w);
        }

        DXWidgetClientService.updateWidgetHeavily();
        WeatherWidgetProvider.updateAllWidgets();

        final Intent intent = new Intent("com.daldato.weather.GOT_WEATHER_ACTION");
        activity.sendBroadcast(intent);
    }
}
