/*
 * Runs the location loop for WeatherApplication's static handler. Message 1 waits for the client,
 * asks it to locate, shows a one-time toast and arms a 60-second timeout. Message 2 falls back to
 * the default city resource through onCityLocated. LocationReceiver removes message 2 when a city
 * arrives, so the fallback only fires when none came in time.
 */
package com.daldato.weather;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.daldato.weather.util.ToastUtils;
import com.daldato.weather.util.WeatherUtils;

// Message 1 polls the location client, message 2 is the location timeout.
final class MessageHandler extends Handler {
    
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Be sure the location service is init
                if (WeatherApplication.locationClient == null ||!WeatherApplication.locationClient.d()) {
                    // Reposts itself every 500 ms with no retry limit, for as long as the client
                    // is null or d() returns false.
                    WeatherApplication.handler.sendMessageDelayed(Message.obtain(WeatherApplication.handler, 1), 500L);
                    break;
                }
                WeatherApplication.locationClient.c(); // Request locate

                // The flag is saved after the first toast, so later polls and later starts skip
                // it.
                if (!WeatherUtils.isShowLocationInfo(WeatherApplication.getInstance())) {
                    ToastUtils.showToast(WeatherApplication.getInstance(),R.string.locating_city,Toast.LENGTH_SHORT);
                    WeatherUtils.setShowLocationInfo(WeatherApplication.getInstance(), true);
                }
                // Post a timeout message
                WeatherApplication.handler.sendMessageDelayed(Message.obtain(WeatherApplication.handler,
                        2), 60000L);
                break;

            case 2:
                // Fall back to the default city
                String defaultCity = WeatherApplication
                .getInstance()
                .getResources()
                .getString(R.string.default_city);
                // onCityLocated ignores this once a location is already recorded, so a late
                // timeout cannot override a city that was found.
                WeatherApplication.onCityLocated(defaultCity);
                break;
        }
    }

}
