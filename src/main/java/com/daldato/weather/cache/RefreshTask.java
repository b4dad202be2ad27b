/*
 * Background refresh job started by WeatherContentManager.refreshWeather. It copies the city list
 * into an array. Only when a location is known and the network is connected does it go on. It then
 * marks the location as available, fetches weather for all listed cities, records the current
 * city's last update time and posts the callback to the main thread. The callback runs whether the
 * fetch succeeded or threw, but not at all when the location or network check fails.
 */
package com.daldato.weather.cache;

import android.util.Log;

import com.daldato.weather.WeatherApplication;
import com.daldato.weather.error.WeatherException;
import com.daldato.weather.util.SystemUtils;
import com.daldato.weather.util.ThreadUtils;
import com.daldato.weather.util.WeatherUtils;

import java.util.List;

final class RefreshTask implements Runnable {
    /**
     * Passed as the user flag of fetchWeatherInfos; when true, that method skips its should-fetch
     * throttle.
     */
    final boolean forceRefresh;
    final UpdateCallback callback;

    RefreshTask(final boolean forceRefresh, final UpdateCallback callback) {
        this.forceRefresh = forceRefresh;
        this.callback = callback;
    }

    public void run() {
        final List cities = WeatherContentManager.getCityList();
        final String[] cityarray = new String[cities.size()];
        cities.toArray(cityarray);

        final WeatherApplication app = WeatherApplication.getInstance();

        if (WeatherUtils.hasLocation(WeatherApplication.getInstance())) {
            if (SystemUtils.isNetworkConnected()) {
                if (!WeatherContentManager.sHasLocation) {
                    WeatherContentManager.sHasLocation = true;
                }

                try {
                    WeatherContentManager.fetchWeatherInfos(app, cityarray, forceRefresh, false);
                } catch (WeatherException e) {
                    Log.d("WeatherContentManager", "get weather exception", e);

                } finally {
                    WeatherContentManager.sLastUpdateTime = WeatherContentManager.getLastUpdateTime(
                        WeatherApplication.getInstance(),
                        WeatherContentManager.sCurrentCity);

                    if (callback != null) {
                        // notify ui
                        ThreadUtils.postToMain(new CallbackNotifier(this));
                    }
                }
            }
        }
    }
}
