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
	final CitySearchPanel searchPanel;

	private Vector cities = new Vector();

	public CitySearchAdapter(CitySearchPanel searchPanel) {
		this.searchPanel = searchPanel;
	}

	public void loadCities(String paramString) {
		cities = CitySearchUtils.searchCities(paramString);
	}

	public boolean isResultEmpty() {
		return cities.isEmpty();
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int paramInt) {
		return cities.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public View getView(int paramInt,
			View paramView, ViewGroup paramViewGroup) {
		if (paramInt >= cities.size()) {
			paramView = null;
		} else {
			if (paramView == null) 
				paramView = searchPanel.inflater.inflate(
						R.layout.city_search_list_item, null);
			
			HashMap cityset = (HashMap) cities.get(paramInt);
			TextView TextViewCity = (TextView) paramView.findViewById(R.id.city_item_city_name);
			TextView TextViewProvince = (TextView) paramView.findViewById(R.id.city_item_province);
			
			String city = (String) cityset.get("city_cn");
			String province = (String) cityset.get("province_cn");
			TextViewCity.setText(city);
			int pos_dash;
			if (province != null) {
				if ((pos_dash = province.indexOf("-")) >= 0)
					province = province.substring(pos_dash);
			} else {
				province = "";
			}
			TextViewProvince.setText(province);
		}

		return paramView;
	}
}
