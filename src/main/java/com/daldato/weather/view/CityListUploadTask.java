/*
 * Runnable that reads the saved city list and passes it to StatReporter, meant to run off the UI
 * thread through ThreadUtils.execute.
 */
package com.daldato.weather.view;

import com.daldato.weather.WeatherApplication;
import com.daldato.weather.stat.StatReporter;
import com.daldato.weather.util.WeatherUtils;

import java.util.ArrayList;

class CityListUploadTask implements Runnable {
    final CitySearchItemClickListener searchPanelListener;

    CityListUploadTask(CitySearchItemClickListener searchPanelListener) {
        this.searchPanelListener = searchPanelListener;
    }

    @Override
    public void run() {
        // The list is read when the task runs, not when it is created, so it includes a city saved
        // just before.
        ArrayList cityList = WeatherUtils.getCityList();
        StatReporter.reportCityList(WeatherApplication.getInstance(),
                cityList);
    }
}
