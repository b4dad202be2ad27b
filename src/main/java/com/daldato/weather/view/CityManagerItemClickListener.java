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

	CityManagerItemClickListener(WeatherCityManager paramWeatherCityManager) {
		this.manager = paramWeatherCityManager;
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int paramInt, long paramLong) {
		// the item after the last city is the add-city entry
		if (paramInt == this.manager.cityList.size()) {

			Intent localIntent = new Intent(
					this.manager.host,
					ChangeCityActivity.class);

			try {
				this.manager.host
						.startActivityForResult(localIntent, 1);
			} catch (Exception localException) {
				if(AppConfig.debugMode)
					localException.printStackTrace();
			}

		} else {
			int i = this.manager.cityList
					.indexOf(this.manager.currentCity);

			if (i != paramInt) {
				if (i != -1) {
					View localView = paramAdapterView
							.getChildAt(i);
					if ((localView instanceof WeatherCityManagerItem))
						((WeatherCityManagerItem) localView)
								.updateCurrentState(false);
				}
				this.manager.originalCity = this.manager.currentCity;
				this.manager.currentCity = ((String) this.manager.cityList
						.get(paramInt));
				if ((paramView instanceof WeatherCityManagerItem))
					((WeatherCityManagerItem) paramView)
							.updateCurrentState(true);
				WeatherUtils
						.setCurrentCity(this.manager.currentCity);
			}

			if ((this.manager.currentCity != null)
					&& (!this.manager.currentCity
							.equals(this.manager.originalCity))) {
				Intent localIntent = new Intent();
				localIntent.putExtra("extra_city_name",
						this.manager.currentCity);
				this.manager.host
						.setResult(-1, localIntent);
			}

			this.manager.host.finish();

		}
	}

}
