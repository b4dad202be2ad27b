package com.daldato.weather;

/**
 * The app as the tests run it. Robolectric terminates the application after each test and creates a new one for
 * the next, in the same class loader; WeatherApplication.onTerminate drops the static UI handler, which a real
 * process never needs again. The next application gets a fresh one, as a new process would.
 */
public class TestWeatherApplication extends WeatherApplication {

    @Override
    public void onTerminate() {
        // The replacement must come after super.onTerminate, or the new handler is the one
        // dropped.
        super.onTerminate();
        handler = new MessageHandler();
    }
}
