/*
 * Receives callbacks from the location library and turns a non-empty city string into the app's
 * located city. When that string is null or empty, it re-queues the handler's poll instead. On
 * success it cancels the pending timeout, hands the city to WeatherApplication.onCityLocated, then
 * stores the city and coordinates both through WeatherUtils and in WeatherContentManager's static
 * fields.
 */
package com.daldato.weather;

import com.baidu.location.b;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.util.WeatherUtils;

class LocationReceiver implements b {
    
    final WeatherApplication application;
    
    LocationReceiver(WeatherApplication app) {
        this.application = app;
    }
    
    @Override
    public void a(com.baidu.location.a_2 location) {
        if (location == null) {
            return;
        }

        WeatherApplication.getInstance().getResources().getString(R.string.location_hint_first);
        WeatherApplication.getInstance().getResources().getString(R.string.location_hint_second);

        String cityname = location.c();

        // An empty result sends message 1, so MessageHandler calls the client again, waiting in
        // 500 ms steps if it is not ready yet.
        if (cityname == null || "".equals(cityname)) {
            WeatherApplication.handler.sendEmptyMessage(1);
        } else {
            // Removing message 2 first keeps the 60-second timeout from replacing this city with
            // the default one.
            WeatherApplication.handler.removeMessages(2);

            // Update city
            WeatherApplication.onCityLocated(cityname);

            WeatherUtils.setLocationCity(cityname);
            WeatherContentManager.sLocationCity = cityname;
            
            // Read the latitude and longitude from the location
            double latitude= location.a();
            double longitude = location.b();
            
            // Coordinates are kept as decimal strings, e.g. 39.9 becomes "39.9", matching what
            // loadSettings later reads back.
            WeatherContentManager.latitude= String.valueOf(latitude);
            WeatherContentManager.longitude = String.valueOf(longitude);
            
            WeatherUtils.setLocationLatitude(WeatherApplication.instance,String.valueOf(latitude));
            WeatherUtils.setLocationLongitude(WeatherApplication.instance,String.valueOf(longitude));
            
        }
    }

}
