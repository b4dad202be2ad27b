/*
 * Runs when a weather refresh finishes. It reads the cached weather for the current city and shows
 * a failure toast when none is cached or a success toast otherwise. It then hands that result,
 * even when null, to both the main and detail views.
 */
package com.daldato.weather.activity;

import com.daldato.weather.cache.UpdateCallback;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.model.WeatherInfo;

class CityUpdateCallback implements UpdateCallback {
    final MainActivity activity;

    CityUpdateCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        final WeatherInfo w = WeatherContentManager.getCachedWeather(WeatherContentManager.sCurrentCity);
        if (null == w) {
            activity.showRefreshFailToast();
        } else {
            activity.showRefreshSuccessToast();
        }

        activity.mainView.showWeather(w);
        activity.detailView.updateWeather(w);
    }
}
