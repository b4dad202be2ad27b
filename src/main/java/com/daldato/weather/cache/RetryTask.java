/*
 * Retries a weather fetch in the background. run copies the city list into an array and, if the
 * network is connected, asks WeatherContentManager to fetch every city. It then clears the shared
 * sRetrying flag.
 */
package com.daldato.weather.cache;

import android.util.Log;

import com.daldato.weather.WeatherApplication;
import com.daldato.weather.error.WeatherException;
import com.daldato.weather.util.SystemUtils;

import java.util.ArrayList;

class RetryTask implements Runnable {

    /**
     * Passed through as the force argument of fetchWeatherInfos; it is false unless the code that
     * creates the task sets it.
     */
    boolean force;

    public RetryTask() {
        super();
    }

    @Override
    public void run() {
        // The list is copied into an array because fetchWeatherInfos takes a String array of
        // cities.
        ArrayList list = WeatherContentManager.getCityList();
        String[] cityArray = new String[list.size()];
        list.toArray(cityArray);

        try {
            if (WeatherContentManager.DEBUG) {
                Log.e("sss", " ---------------------------------------------------------------retryRunnable                ");
            }
            if (SystemUtils.isNetworkConnected()) {
                WeatherContentManager.fetchWeatherInfos(WeatherApplication.getInstance(),
                        cityArray, force, true);
            }
            // Reached whether or not the network was connected. If fetchWeatherInfos throws, this
            // line is skipped and sRetrying keeps its current value.
            WeatherContentManager.sRetrying = false;
        } catch (WeatherException e) {
            e.printStackTrace();
        }
    }
}
