/*
 * Checked exception for weather operations, which RetryTask catches from fetchWeatherInfos; its
 * constructors pass straight through to Exception.
 */
package com.daldato.weather.error;

public class WeatherException extends Exception {

    public WeatherException() {
        super();
    }

    public WeatherException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public WeatherException(String detailMessage) {
        super(detailMessage);
    }
}
