/*
 * Completion hook passed to WeatherContentManager.refreshWeather; implementers react in onDone.
 */
package com.daldato.weather.cache;

public interface UpdateCallback {
    public void onDone();
}
