/*
 * Runnable that behaves like StatUploadTask. It fetches the city list from WeatherUtils and hands
 * it to StatReporter together with the application instance, not the activity.
 */
package com.daldato.weather.activity;

import com.daldato.weather.WeatherApplication;
import com.daldato.weather.stat.StatReporter;
import com.daldato.weather.util.WeatherUtils;

import java.util.ArrayList;

class StatUploadTaskAlt implements Runnable {
    final MainActivity activity;

    StatUploadTaskAlt(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final ArrayList cityList = WeatherUtils.getCityList();
        StatReporter.reportCityList(WeatherApplication.getInstance(), cityList);
    }
}
