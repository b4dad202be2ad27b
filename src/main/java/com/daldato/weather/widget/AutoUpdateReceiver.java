/*
 * Decides, for each broadcast it handles, whether widget weather must be fetched again or only
 * redrawn from the cache. A redraw always covers both widget kinds:
 * DXWidgetClientService.updateWidgetHeavily plus WeatherWidgetProvider.updateAllWidgets. A fetch
 * goes through WeatherContentManager.refreshWeather with a callback whose onDone does that redraw
 * and then broadcasts the got-weather action. Actions other than the four strings checked here are
 * ignored.
 */
package com.daldato.weather.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.daldato.weather.R;
import com.daldato.weather.WeatherApplication;
import com.daldato.weather.config.AppConfig;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.dxwidget.DXWidgetClientService;
import com.daldato.weather.util.ToastUtils;
import com.daldato.weather.util.SystemUtils;
import com.daldato.weather.util.WeatherUtils;

import java.util.ArrayList;

public class AutoUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // The key is the value of ConnectivityManager.EXTRA_NETWORK_INFO; a missing extra or a
            // network that is not connected leads to no work at all.
            NetworkInfo netInfo = intent.getParcelableExtra("networkInfo");
            if (netInfo != null && netInfo.isConnected()) {
                ArrayList<String> cityList = WeatherContentManager.getCityList();
                // Set when at least one city has stale weather data
                boolean needsRefresh = false;
                if (cityList != null && cityList.size() > 0) {
                    for (String cityId : cityList) {
                        // The loop stops at the first stale city, so with cities A fresh, B stale,
                        // C the check never runs for C. A null or empty list leaves the flag
                        // false, which means redraw only.
                        if (!WeatherUtils.isWeatherDataFresh(WeatherApplication.getInstance(), cityId)) {
                            needsRefresh = true;
                            break;
                        }
                    }
                }

                // Every cached city is still fresh, so the widgets are redrawn from cache with no
                // fetch.
                if (!needsRefresh) {
                    DXWidgetClientService.updateWidgetHeavily();
                    WeatherWidgetProvider.updateAllWidgets();
                    return;
                }

                WeatherContentManager.refreshWeather(new GotWeatherCallback(AutoUpdateReceiver.this), false);
            }
        } else if ("com.daldato.weather.ACTION.CHANGE_CITY".equals(action)) {
            // Both widget kinds are redrawn with the new city before any fetch, so the shown city
            // changes at once even while its weather is stale or missing.
            DXWidgetClientService.refreshAllWidgets();
            WeatherWidgetProvider.updateAllWidgetsCity();
            if (!WeatherUtils.isWeatherDataFresh(
                    WeatherApplication.getInstance(), WeatherContentManager.sCurrentCity)) {
                if (SystemUtils.isNetworkConnected()) {
                    ToastUtils.showToast(WeatherApplication.getInstance(), R.string.weather_refresh,
                            Toast.LENGTH_SHORT);
                    WeatherContentManager.refreshWeather(new CityChangeCallback(AutoUpdateReceiver.this), true);
                } else {
                    // Stale data cannot be fetched offline, so the widgets show whatever is cached
                    // and the user gets the no-network hint.
                    DXWidgetClientService.updateWidgetHeavily();
                    WeatherWidgetProvider.updateAllWidgets();
                    ToastUtils.showToast(WeatherApplication.getInstance(), R.string.weather_refresh_no_network_hint,
                            Toast.LENGTH_SHORT);
                }
                return;
            } else {
                DXWidgetClientService.updateWidgetHeavily();
                WeatherWidgetProvider.updateAllWidgets();
            }
        } else if ("com.daldato.weather.HAS_LOCATION_ACTION".equals(action)) {
            // Unlike the connectivity branch, this fetches without checking freshness first.
            WeatherContentManager.refreshWeather(new WeatherReadyCallback(AutoUpdateReceiver.this), true);
        } else if ("com.daldato.dxhome.START_DXWEATHER".equals(action)) {
            if (AppConfig.debugMode) {
                Log.e("sss", "             AutoUpdateReceiver             onReceive   action = " + action);
            }
            DXWidgetClientService.updateWidgetHeavily();
            WeatherWidgetProvider.updateAllWidgets();
        }
    }

}
