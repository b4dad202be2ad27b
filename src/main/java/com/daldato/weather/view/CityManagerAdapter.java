/*
 * Grid adapter for the city manager that shows one cell per saved city plus a trailing add-city
 * cell. Each city cell takes its icon, name and current-city mark from WeatherContentManager's
 * cache and the manager's currentCity. The manager is set as the click listener on each cell's
 * delete button and name. Tags carry the city name or the position back to it.
 */
package com.daldato.weather.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldato.weather.R;
import com.daldato.weather.config.AppConfig;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.model.WeatherInfo;
import com.daldato.weather.util.WeatherUtils;

/**
 * City list acts as the adapter of the gridview
 */
class CityManagerAdapter extends BaseAdapter {
	final WeatherCityManager manager;

	CityManagerAdapter(WeatherCityManager manager) {
		this.manager = manager;
	}

	@Override
	public int getCount() {
		// The add cell is dropped once the list holds exactly 9 cities. For example, 3 cities give
		// 4 cells, with the add cell at position 3, while 9 cities give 9 cells and no add cell.
		if (this.manager.cityList.size() != 9)
			return this.manager.cityList.size() + 1;
		else
			return this.manager.cityList.size();
	}

	@Override
	public Object getItem(int position) {
		Object weather = null;
		// The add-cell position has no weather, so it returns null. A city that is not cached also
		// returns null.
		if (position != this.manager.cityList.size())
			weather = WeatherContentManager
					.getCachedWeather((String) this.manager.cityList
							.get(position));
		return weather;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new item is inflated on every call and convertView is not reused, so no state from an
		// earlier cell is carried over.
		convertView = this.manager.inflater.inflate(
				R.layout.weather_section_city_manager_item, null);
		
		// Thumbnail size is computed once per process into static fields, with -1 meaning not yet
		// set. The width is three columns after 40 px of margins, and the height is 0.84789646 of
		// the width. For example, a 1080 px screen gives (1080-40)/3 = 346 wide and
		// (int)(346*0.84789646) = 293 high.
		if (WeatherCityManager.thumbnailWidth == -1) {
			int width = this.manager.getContext().getResources().getDisplayMetrics().widthPixels;
			
			//save the width and height of item
			WeatherCityManager.thumbnailWidth = (width - 40) / 3;
			WeatherCityManager.thumbnailHeight = (int)(WeatherCityManager.thumbnailWidth * 0.84789646F);
			if(AppConfig.testMode)
				Log.e("sss","   sWeatherThumbnailWidth = " + WeatherCityManager.thumbnailWidth + ", sWeatherThumbnailHeight = " + WeatherCityManager.thumbnailHeight 
						+ ", sWeatherThumbnailScale="+0.84789646F);
		}
		
		WeatherCityManagerItem item = (WeatherCityManagerItem) convertView;
		
		// The position equal to the list size is the add cell that getCount appended.
		if (position == this.manager.cityList.size()) {
			item.showAddButton();
		} else {
			String cityName = (String) this.manager.cityList.get(position);
			WeatherInfo weatherInfo = WeatherContentManager.getCachedWeather(cityName);
			// If the city has no cached weather, only its saved name is shown, with no icon or
			// current-state binding.
			if (weatherInfo != null) {
				boolean isCurrentCity = weatherInfo.cityName.equals(this.manager.currentCity);
				
				item.bindCity(weatherInfo.weatherId, isCurrentCity, weatherInfo.cityName);

				int weatherIconId = WeatherUtils.getWeatherCmId(this.manager.getContext(), weatherInfo.weatherId);
				item.getIconView().setImageResource(weatherIconId);
				item.getCityNameView().setText(weatherInfo.cityName);
			} else {
				item.getCityNameView().setText(cityName);
			}

			// 如果城市列表只有1个，关掉删除按钮
			if(this.manager.cityList != null) {
				// When only one city remains, its delete button and label are hidden, so the last
				// city cannot be removed.
				if(this.manager.cityList.size() == 1) {
					item.getDeleteButton().setVisibility(View.INVISIBLE);
					item.deleteLabel.setVisibility(View.INVISIBLE);
				}
			}
			
			item.getDeleteButton().setOnClickListener(this.manager);
			// The delete button is tagged with the city name and the name view with its position.
			// The manager's onClick reads these tags to know which city was hit.
			item.getDeleteButton().setTag(this.manager.cityList.get(position));
			item.getCityNameView().setOnClickListener(this.manager);
			item.getCityNameView().setTag(Integer.valueOf(position));
			// The bottom drawable of the name view works as a checkbox, checked only for the city
			// equal to currentCity.
			if ((this.manager.currentCity != null)
					&& (this.manager.currentCity
							.equals(this.manager.cityList.get(position)))) {

				item.getCityNameView()
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								0,
								0,
								com.daldato.weather.R.drawable.ic_weather_manager_checkbox_check);
			} else {
				item.getCityNameView()
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								0,
								0,
								com.daldato.weather.R.drawable.ic_weather_manager_checkbox_uncheck);
			}

		}
		
		return convertView;

	}

}
