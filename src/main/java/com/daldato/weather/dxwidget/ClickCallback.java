/*
 * Finishes a refresh started from a widget tap. It shows a success or network-error toast,
 * depending on whether the current city now has cached weather. It then redraws both the standard
 * widgets and the launcher widget.
 */
package com.daldato.weather.dxwidget;

import android.widget.Toast;

import com.daldato.weather.R;
import com.daldato.weather.WeatherApplication;
import com.daldato.weather.cache.UpdateCallback;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.util.ToastUtils;
import com.daldato.weather.widget.WeatherWidgetProvider;

class ClickCallback implements UpdateCallback {

    final ClickReceiver receiver;

    ClickCallback(ClickReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onDone() {
        // A null cache entry for sCurrentCity is treated as a failed fetch and reported as a
        // network error.
        if (WeatherContentManager.getCachedWeather(WeatherContentManager.sCurrentCity) != null) {
            ToastUtils.showToast(
                    WeatherApplication.getInstance(),
                    R.string.addon_weather_point_update_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showToast(
                    WeatherApplication.getInstance(),
                    R.string.addon_weather_point_network_error, Toast.LENGTH_SHORT);
        }

        // Ensure the updated data in widget
        WeatherWidgetProvider.updateAllWidgets();
        // Runs on both toast paths, so the widgets reflect the cache whether or not the refresh
        // succeeded.
        DXWidgetClientService.updateWidgetHeavily();
    }
}
