/*
 * Shows the saved city list as a grid in which the user picks, adds or deletes cities.
 * onFinishInflate loads the list and the current city, and starts a weather refresh when the
 * current city's data is stale. Clicks on a cell's delete or name view update cityList and
 * currentCity, persist them through WeatherUtils and send a CHANGE_CITY broadcast. A city returned
 * by another activity under request code 1 is appended through addCity. finishWithResult hands the
 * final current city back to the host activity.
 */
package com.daldato.weather.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.daldato.weather.R;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.config.AppConfig;
import com.daldato.weather.util.SystemUtils;
import com.daldato.weather.util.ToastUtils;
import com.daldato.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class WeatherCityManager extends GridView implements View.OnClickListener {
	static int thumbnailWidth = -1;
	static int thumbnailHeight = -1;

	/**
	 * 宿主activity
	 */
	Activity host;

	/**
	 * 城市列表 包括当前城市、已经增添的城市
	 */
	ArrayList cityList = new ArrayList();

	/**
	 * 当前城市
	 */
	String currentCity = null;

	/**
	 * 记录天气管理界面还未退出时当前城市为何
	 */
	String originalCity = null;

	private WeakHashMap viewCache = new WeakHashMap();
	LayoutInflater inflater = null;

	/**
	 * Built with a reference to this manager at construction, but attached to the grid only in
	 * onFinishInflate.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new CityManagerItemClickListener(
			this);

	public WeatherCityManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WeatherCityManager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeatherCityManager(Context context) {
		super(context);
	}

	/**
	 * The inflater, listener and adapter are set up before the city list is loaded; the refresh
	 * below runs only after cityList and currentCity are assigned.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		inflater = LayoutInflater.from(getContext());

		setOnItemClickListener(itemClickListener);
		setAdapter(new CityManagerAdapter(this));

		// 初始化城市列表
		ArrayList cityList = WeatherUtils.getCityList();
		this.cityList = cityList;
		// originalCity keeps the current city as it was when the screen opened, so
		// finishWithResult can tell whether the user changed it.
		originalCity = WeatherContentManager.sCurrentCity;
		currentCity = originalCity;

		if (AppConfig.debugMode) {
			Log.d("city", "weather size " + cityList.size()
					+ ", main city is " + currentCity);
		}

		// A network refresh starts only when at least one city is saved and the current city's
		// weather is not fresh; with an empty list nothing is fetched.
		if (null != cityList && cityList.size() > 0) {
			if (!WeatherUtils.isWeatherDataFresh(getContext(),
					WeatherContentManager.sCurrentCity)) {
				WeatherContentManager.refreshWeather(
						new CityManagerRefreshCallback(this), false);
			}
		}
	}

	/**
	 * Must be called before finishWithResult, which calls setResult on host.
	 */
	public void setHost(Activity host) {
		this.host = host;
	}

	/**
	 * A null city is ignored and a city already in the list only shows a toast. Otherwise the city
	 * is appended and saved; with a network, weather for every city is refreshed through a
	 * callback, and without one the grid is redrawn at once.
	 */
	public void addCity(String city) {
		if (null == city) {
			return;
		}

		if (cityList.indexOf(city) != -1) {
			ToastUtils.showToast(getContext(),
					R.string.city_manage_already_show, 0);
		} else {
			cityList.add(city);
			WeatherUtils.saveCityList(cityList);

			ArrayList weatherList = cityList;
			if (SystemUtils.isNetworkConnected()) {
				WeatherContentManager.refreshWeather(
						new CityListRefreshCallback(this,
								weatherList), true);
			} else {
				refreshCityListWithToast();
			}
		}
	}

	/**
	 * The view id tells the two clicks apart: the delete button's tag holds the city name, and the
	 * city name view's tag holds its position in cityList.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.city_manage_delete) {
			// 删除一个城市
			String city = (String) v.getTag();
			if (null == city) {
				return;
			}

			cityList.remove(city);
			WeatherUtils.saveCityList(cityList);

			if (null != city) {
				// When the deleted city was current and others remain, the first remaining city
				// becomes current. If the list is now empty, currentCity keeps the deleted name
				// and nothing is broadcast.
				if (city.equals(currentCity) && !cityList.isEmpty()) {
					// 删除的是当前城市，需要重新设置
					currentCity = (String) cityList.get(0);
					WeatherUtils.setCurrentCity(currentCity);

					Intent changeCityIntent = new Intent(
							"com.daldato.weather.ACTION.CHANGE_CITY");
					getContext().sendBroadcast(changeCityIntent);
				}
			}

			// 重新设置列表
			invalidateViews();
		} else if (v.getId() == R.id.city_manage_city) {
			// 切换当前选中城市
			int currentIndex = cityList.indexOf(currentCity);
			// Example: current city "A" at 0, tap on tag 2: cell 0 loses its mark, cell 2 gains
			// it, and cityList[2] is saved and broadcast. A tap on the already current city does
			// nothing.
			int index = (Integer) v.getTag();
			if (currentIndex != index) {
				if (currentIndex != -1) {
					// 先把当前城市的显示改为未选中
					View child = getChildAt(currentIndex);
					if (child instanceof WeatherCityManagerItem) {
						WeatherCityManagerItem item = (WeatherCityManagerItem) child;
						item.updateCurrentState(false);
					}
				}

				// 再选中当前城市对应的item
				currentCity = (String) cityList.get(index);

				View child = getChildAt(index);
				if (child instanceof WeatherCityManagerItem) {
					WeatherCityManagerItem item = (WeatherCityManagerItem) child;
					item.updateCurrentState(true);
				}

				WeatherUtils.setCurrentCity(currentCity);

				Intent changeCityIntent = new Intent(
						"com.daldato.weather.ACTION.CHANGE_CITY");
				getContext().sendBroadcast(changeCityIntent);
			}
		}
	}

	/**
	 * The result is always RESULT_OK; the city extra is added only when the selection changed.
	 * Example: opened on "A", left on "B" gives extra "B"; left on "A" gives an empty intent.
	 */
	public void finishWithResult() {
		// 判断当前城市有没有发生改变，如果当前城市改变，返回给天气主界面
		Intent intent = new Intent();
		if (null != originalCity && !originalCity.equals(currentCity)) {
			intent.putExtra("extra_city_name", currentCity);
		}

		host.setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * 接收其他activity的返回结果
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            返回码
	 * @param data
	 *            由返回activity传入的数据
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled; any other result is ignored.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			addCity(data.getStringExtra("extra_city_name"));
		}
	}

	public void clearViewCache() {
		viewCache.clear();
	}

	public void refreshCityListWithToast() {
		refreshCityList(true);
	}

	/**
	 * The list is copied into an array first, and each city is checked against the weather cache.
	 * When at least one has no cached weather and shouldShowToast is true, a toast is shown. The
	 * grid is always redrawn, whatever the cache holds.
	 */
	public void refreshCityList(boolean shouldShowToast) {
		int CityListSize = cityList.size();
		String[] cities = new String[CityListSize];
		for (int index = 0; index < cityList.size(); index++) {
			cities[index] = (String) cityList.get(index);
		}

		boolean hasMissingWeather = false;
		for (String city : cities) {
			if (WeatherContentManager.getCachedWeather(city) == null) {
				hasMissingWeather = true;
			}
		}

		if (hasMissingWeather) {
			if (shouldShowToast) {
				ToastUtils.showToast(getContext(),
						R.string.city_manage_refresh_city_done,
						Toast.LENGTH_SHORT);
			}
		}

		invalidateViews();
	}

	public void refreshCityListSilently() {
		refreshCityList(false);
	}
}
