/*
 * Runs when a city-list weather update finishes and pushes the result out to every consumer.
 * onDone checks the cache for each city in the list, shows a no-network toast if any city still
 * lacks weather, and redraws the manager's grid. It then refreshes the widgets and broadcasts
 * GOT_WEATHER_ACTION.
 */
package com.daldato.weather.view;

import android.content.Intent;

import com.daldato.weather.R;
import com.daldato.weather.WeatherApplication;
import com.daldato.weather.cache.UpdateCallback;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.dxwidget.DXWidgetClientService;
import com.daldato.weather.util.ToastUtils;
import com.daldato.weather.widget.WeatherWidgetProvider;

import java.util.ArrayList;

class CityListRefreshCallback implements UpdateCallback {
	final WeatherCityManager manager;
	final ArrayList cityList;

	CityListRefreshCallback(WeatherCityManager manager,
			ArrayList cityList) {
		this.manager = manager;
		this.cityList = cityList;
	}

	@Override
	public void onDone() {
		// The raw list is copied into a String array first, so the check below iterates over a
		// snapshot of the names.
		String[] strArray = new String[this.cityList.size()];
		for (int i = 0; i < this.cityList.size(); i++) {
			strArray[i] = ((String) this.cityList.get(i));
		}
		boolean missingWeather = false;
		// One city with no cached weather is enough to count the whole refresh as failed.
		for (String str : strArray) {
			if (WeatherContentManager.getCachedWeather(str) == null)
				missingWeather = true;
		}
		if (missingWeather) {
			ToastUtils.showToast(manager.getContext(), R.string.no_network_connection, 0);
		}
		// The grid is redrawn even when the toast is shown, so cities that did load still display
		// their new data.
		this.manager.invalidateViews();
		
        DXWidgetClientService.updateWidgetHeavily(); // 更新DXWidget
        WeatherWidgetProvider.updateAllWidgets(); // 刷新Widget
        
        // The broadcast goes out through the application context, so it does not depend on the
        // manager's activity still being alive.
        Intent intent = new Intent();
        intent.setAction("com.daldato.weather.GOT_WEATHER_ACTION");
        WeatherApplication.getInstance().sendBroadcast(intent);
	}

}
