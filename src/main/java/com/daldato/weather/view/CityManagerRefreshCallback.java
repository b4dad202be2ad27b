/*
 * UpdateCallback that reloads the city manager's list, with its toast, once a weather fetch
 * completes.
 */
package com.daldato.weather.view;

import com.daldato.weather.cache.UpdateCallback;

/**
 * After weather data got
 */
class CityManagerRefreshCallback implements UpdateCallback {
	final WeatherCityManager manager;

	CityManagerRefreshCallback(WeatherCityManager manager) {
		this.manager = manager;
	}

	@Override
	public void onDone() {
		this.manager.refreshCityListWithToast();
	}
}
