/*
 * Handles taps in the city manager grid. A tap on the cell after the last city opens
 * ChangeCityActivity with request code 1. A tap on a city makes it current: the grid marks are
 * updated, the choice is saved through WeatherUtils, RESULT_OK and the city name are returned when
 * it differs from originalCity, and the host activity is always finished.
 */
package com.daldato.weather.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.daldato.weather.activity.ChangeCityActivity;
import com.daldato.weather.config.AppConfig;
import com.daldato.weather.util.WeatherUtils;

/**
 * Change the current city
 */
class CityManagerItemClickListener implements AdapterView.OnItemClickListener {
	final WeatherCityManager manager;

	CityManagerItemClickListener(WeatherCityManager manager) {
		this.manager = manager;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// the item after the last city is the add-city entry
		if (position == this.manager.cityList.size()) {

			Intent intent = new Intent(
					this.manager.host,
					ChangeCityActivity.class);

			// A failure to start the picker is swallowed, and its stack trace is printed only in
			// debug mode.
			try {
				this.manager.host
						.startActivityForResult(intent, 1);
			} catch (Exception e) {
				if(AppConfig.debugMode)
					e.printStackTrace();
			}

		} else {
			// i is -1 when currentCity is null or no longer in the list. In that case no old cell
			// is unmarked.
			int i = this.manager.cityList
					.indexOf(this.manager.currentCity);

			if (i != position) {
				if (i != -1) {
					// The old mark is cleared through the parent's child at index i. This only
					// works when that child is a WeatherCityManagerItem.
					View child = parent
							.getChildAt(i);
					if ((child instanceof WeatherCityManagerItem))
						((WeatherCityManagerItem) child)
								.updateCurrentState(false);
				}
				// originalCity records the city that was current before this tap, so the check
				// below can tell whether the selection really changed.
				this.manager.originalCity = this.manager.currentCity;
				this.manager.currentCity = ((String) this.manager.cityList
						.get(position));
				if ((view instanceof WeatherCityManagerItem))
					((WeatherCityManagerItem) view)
							.updateCurrentState(true);
				WeatherUtils
						.setCurrentCity(this.manager.currentCity);
			}

			// -1 is Activity.RESULT_OK. The result is set only when the city changed, so a tap on
			// the already-current city finishes without a new result unless an earlier change was
			// recorded in originalCity.
			if ((this.manager.currentCity != null)
					&& (!this.manager.currentCity
							.equals(this.manager.originalCity))) {
				Intent intent = new Intent();
				intent.putExtra("extra_city_name",
						this.manager.currentCity);
				this.manager.host
						.setResult(-1, intent);
			}

			this.manager.host.finish();

		}
	}

}
