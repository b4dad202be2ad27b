/*
 * Keeps the main screen in step with three app broadcasts. A location fix refreshes the main view
 * and then shows either a no-connection toast or the refreshing toast. Newly arrived weather is
 * pushed into the main and detail views. A city change shows the new current city's cached weather
 * or, when nothing is cached, resets both views. Each view is null-checked because
 * WeatherPagerAdapter assigns these fields only when it creates the matching page.
 */
package com.daldato.weather.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.daldato.weather.R;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.model.WeatherInfo;
import com.daldato.weather.util.SystemUtils;
import com.daldato.weather.util.ToastUtils;

class MainActivityReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainActivityReceiver(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if("com.daldato.weather.HAS_LOCATION_ACTION".equals(action)) {
            if(activity.mainView != null) {
                activity.mainView.refresh();
            }
            // Connectivity only decides which toast appears; the main view refresh above has
            // already run either way.
            if (!SystemUtils.isNetworkConnected()) {
                ToastUtils.showToast(activity, R.string.no_connection, Toast.LENGTH_SHORT);
            } else {
                activity.showRefreshToast();
            }
        } else if("com.daldato.weather.GOT_WEATHER_ACTION".equals(action)) {
            final WeatherInfo w = WeatherContentManager.getCachedWeather(WeatherContentManager.sCurrentCity);
            // With no cached weather for the current city, this branch leaves both views as they
            // are, unlike the city-change branch below.
            if(w != null) {
                if(activity.mainView != null) {
                    activity.mainView.showWeather(w);
                }
                if(activity.detailView != null) {
                    activity.detailView.updateWeather(w);
                }
            }
        }
        else if ("com.daldato.weather.ACTION.CHANGE_CITY".equals(action)) {
            final WeatherInfo w = WeatherContentManager.getCachedWeather(WeatherContentManager.sCurrentCity);

            // The new city has no cached data yet, so the detail view is cleared and the main view
            // refreshes instead of keeping the previous city's data on screen.
            if (null == w) {
                if (activity.mainView != null) {
                    activity.mainView.refresh();
                }
                if (activity.detailView != null) {
                    activity.detailView.clearWeather();
                }
            } else {
                if (activity.mainView != null) {
                    activity.mainView.showWeather(w);
                }
                if (activity.detailView != null) {
                    activity.detailView.updateWeather(w);
                }
            }
        }
    }
}
