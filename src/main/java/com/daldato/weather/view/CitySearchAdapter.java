package com.daldato.weather.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldato.weather.R;
import com.daldato.weather.util.CitySearchUtils;

import java.util.HashMap;
import java.util.Vector;

/**
 * City result adapter
 */
class CitySearchAdapter extends BaseAdapter {
	/**
	 * The owning panel supplies the inflater that getView uses to create rows.
	 */
	final CitySearchPanel searchPanel;

	/**
	 * Each entry is a HashMap from CitySearchUtils with "city_cn" and "province_cn" keys. The
	 * vector is empty until loadCities is first called.
	 */
	private Vector cities = new Vector();

	public CitySearchAdapter(CitySearchPanel searchPanel) {
		this.searchPanel = searchPanel;
	}

	/**
	 * The whole result set is replaced, so the caller must notify the list afterwards for the rows
	 * to change.
	 */
	public void loadCities(String key) {
		cities = CitySearchUtils.searchCities(key);
	}

	public boolean isResultEmpty() {
		return cities.isEmpty();
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position,
			View convertView, ViewGroup parent) {
		// Positions past the result set return a null view.
		if (position >= cities.size()) {
			convertView = null;
		} else {
			// Recycled rows are reused, and both text views are overwritten below, so no old text
			// stays behind.
			if (convertView == null) 
				convertView = searchPanel.inflater.inflate(
						R.layout.city_search_list_item, null);
			
			HashMap cityset = (HashMap) cities.get(position);
			TextView TextViewCity = (TextView) convertView.findViewById(R.id.city_item_city_name);
			TextView TextViewProvince = (TextView) convertView.findViewById(R.id.city_item_province);
			
			String city = (String) cityset.get("city_cn");
			String province = (String) cityset.get("province_cn");
			TextViewCity.setText(city);
			int pos_dash;
			if (province != null) {
				// The province text is cut to start at its first dash, keeping the dash. For
				// example, "abc-def" is shown as "-def", while text with no dash is shown whole.
				if ((pos_dash = province.indexOf("-")) >= 0)
					province = province.substring(pos_dash);
			} else {
				// A missing province shows as an empty label rather than leaving a recycled row's
				// old text.
				province = "";
			}
			TextViewProvince.setText(province);
		}

		return convertView;
	}
}
