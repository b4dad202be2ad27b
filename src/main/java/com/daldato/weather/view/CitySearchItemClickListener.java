/*
 * Handles a tap on a search result by reading the chosen city's map from the panel's adapter and
 * acting according to the panel mode. In expanded mode the choice becomes the current city, the
 * city list is reported on a background thread, a CHANGE_CITY broadcast is sent and the activity
 * finishes. Otherwise the activity finishes with RESULT_OK and the city in the "extra_city_name"
 * extra.
 */
package com.daldato.weather.view;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.daldato.weather.config.AppConfig;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.util.ThreadUtils;
import com.daldato.weather.util.WeatherUtils;

import java.util.HashMap;

/**
 * City selected.
 */
class CitySearchItemClickListener implements AdapterView.OnItemClickListener {
    final CitySearchPanel searchPanel;

    CitySearchItemClickListener(CitySearchPanel searchPanel) {
        this.searchPanel = searchPanel;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        String cityName;
        String cityWithProvince;
        HashMap city;
        // The adapter row is a HashMap with "city_cn" and "province_cn" keys. Here city_cn serves
        // as the display name and province_cn as the stored value.
        city = (HashMap) searchPanel.adapter.getItem(i);
        cityName = (String) city.get("city_cn");
        cityWithProvince = (String) city.get("province_cn");

        if(searchPanel.expanded) {
            // The comparison uses city_cn but the saved value is province_cn. Picking the city
            // that is already current skips both the save and the upload.
            if (!cityName.equals(WeatherContentManager.sCurrentCity)) {
                WeatherUtils.setCurrentCity(cityWithProvince);
                // The upload runs through ThreadUtils.execute, so the list read and the report
                // happen off the click handler.
                ThreadUtils.execute(new CityListUploadTask(this));
            }
            Intent intent = new Intent(
                    "com.daldato.weather.ACTION.CHANGE_CITY");
            this.searchPanel.activity.sendBroadcast(intent);
            this.searchPanel.activity.finish();
        } else {
            if (AppConfig.debugMode) {
                Log.d("WeatherLog", "new city is " + cityName);
            }

            Intent intent2 = new Intent();
            intent2.putExtra("extra_city_name", cityWithProvince);
            // -1 is Activity.RESULT_OK. The caller receives the province_cn value, not the bare
            // city name.
            this.searchPanel.activity.setResult(-1, intent2);
            this.searchPanel.activity.finish();
        }

    }

}
