package com.daldato.weather;

import static com.daldato.weather.TestRuns.giveDeviceLocation;
import static com.daldato.weather.TestRuns.idle;
import static com.daldato.weather.TestRuns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.daldato.standin.StandInServer;
import com.daldato.weather.cache.UpdateCallback;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.model.DayRecord;
import com.daldato.weather.model.WeatherInfo;
import com.daldato.weather.util.AlmanacQuery;
import com.daldato.weather.util.CitySearchUtils;
import com.daldato.weather.util.PrefsUtils;
import com.daldato.weather.util.WeatherUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * App start, locating the city, the city database and the weather data.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private static StandInServer server;

    /**
     * JUnit makes a new instance per test, so the count starts at zero in every test.
     */
    private int callbacks = 0;

    private final UpdateCallback callback = new UpdateCallback() {
        public void onDone() {
            callbacks++;
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void endProcess() {
        // Robolectric keeps the same class loader between tests, so statics would otherwise carry
        // over.
        TestRuns.forgetWeatherStatics();
        // Resets the failure switch even when a test stopped before turning it off.
        server.setFailing("weather-api.example", false);
    }

    @Test
    public void startLocatesCityAndFetchesItsWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        giveDeviceLocation(30.27, 120.15, "杭州");

        // Lets the main looper handle the given location; only then are the current and location
        // cities set.
        idle();

        assertEquals("杭州", WeatherUtils.getCurrentCity());
        assertEquals("杭州", WeatherUtils.getLocationCity());
        assertEquals("30.27", WeatherUtils.getLocationLatitude(app));
        assertEquals("120.15", WeatherUtils.getLocationLongitude(app));
        assertFalse(WeatherApplication.locationClient.d());

        // Waits for both the single callback and the city's "_w" preference, so the cached weather
        // is read only after it is stored.
        WeatherContentManager.refreshWeather(callback, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return callbacks == 1 && PrefsUtils.getString("杭州_w", null) != null;
            }
        });
        WeatherInfo info = WeatherContentManager.getCachedWeather("杭州");
        assertEquals("小雨", info.weather);
        // Text id 7 goes with 小雨, the same number the main screen uses to pick its weather
        // picture.
        assertEquals(7, info.textId);
        assertEquals("杭州", WeatherContentManager.getWeatherInfo("杭州").cityName);
        assertTrue(WeatherUtils.isWeatherDataFresh(app, "杭州"));
        // Takes the last weather request the server recorded; its query must carry the located
        // coordinates and the autolocation flag.
        String url = server.received("weather").get(server.received("weather").size() - 1);
        assertTrue(url, url.contains("user=1&latitude=30.27&longitude=120.15&autolocation=1"));
    }

    @Test
    public void withoutLocationTheDefaultCityAfterTheTimeout() {
        // No location was given, so idling alone leaves no current city.
        idle();
        assertEquals(null, WeatherUtils.getCurrentCity());

        // Sixty seconds of shadow time on the main looper reach the locating timeout. The fallback
        // sets 北京 and marks a location as present.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        assertEquals("北京", WeatherUtils.getCurrentCity());
        assertEquals("北京", WeatherContentManager.sCurrentCity);
        assertTrue(WeatherUtils.hasLocation(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void failedFetchSchedulesRetryAndLaterSuccessClearsIt() throws Exception {
        // Sets the city and location flag directly so the refresh needs no locating.
        WeatherUtils.setCurrentCity("北京");
        WeatherUtils.setHasLocation(RuntimeEnvironment.getApplication(), true);
        server.setFailing("weather-api.example", true);

        // First failure: retry minutes become 3 but no retry is running yet. Second failure:
        // retrying turns on. A success then clears both (-1, false) and fills the cache.
        refreshAndWait(1);
        assertEquals(3, WeatherContentManager.sRetryMinutes);
        assertFalse(WeatherContentManager.sRetrying);

        refreshAndWait(2);
        assertTrue(WeatherContentManager.sRetrying);

        server.setFailing("weather-api.example", false);
        refreshAndWait(3);
        assertFalse(WeatherContentManager.sRetrying);
        assertEquals(-1, WeatherContentManager.sRetryMinutes);
        assertNotNull(WeatherContentManager.getCachedWeather("北京"));
    }

    @Test
    public void atMostThreeFetchesEveryFourHours() {
        // Three fetches in a row are allowed and the fourth is refused. Putting the next-fetch
        // time 1 ms in the past allows one again.
        assertTrue(WeatherUtils.shouldFetchWeather());
        assertTrue(WeatherUtils.shouldFetchWeather());
        assertTrue(WeatherUtils.shouldFetchWeather());
        assertFalse(WeatherUtils.shouldFetchWeather());

        PrefsUtils.putLong("next_fetch_weather_time", System.currentTimeMillis() - 1);
        assertTrue(WeatherUtils.shouldFetchWeather());
    }

    @Test
    public void citySearchByPinyinInitialsAndChineseName() {
        // Full pinyin gives exactly one match, and initials "hz" include 杭州. A Chinese prefix
        // gives 长春 then 长沙 in that order, and unknown letters give none.
        Vector byPinyin = CitySearchUtils.searchCities("hangzhou");
        assertEquals(1, byPinyin.size());
        assertEquals("杭州-浙江", ((HashMap) byPinyin.get(0)).get("province_cn"));
        assertTrue(cityNames(CitySearchUtils.searchCities("hz")).contains("杭州"));
        assertEquals("[长春, 长沙]", cityNames(CitySearchUtils.searchCities("长")).toString());
        assertEquals(0, CitySearchUtils.searchCities("qwxz").size());
    }

    @Test
    public void almanacRowOfADate() {
        // Dates are keyed as yyyyMMdd strings; today's row must list at least one good thing.
        DayRecord day = AlmanacQuery.queryAlmanac("20240104");
        assertEquals("[修饰, 垣墙, 平治, 道涂, 祭祀]", day.getProperList().toString());
        assertEquals("[嫁娶, 开市, 安葬, 栽种]", day.getInproperList().toString());
        assertTrue(AlmanacQuery.queryAlmanac(WeatherUtils.getCurrentDateString()).properCount() > 0);
    }

    /**
     * The count is a running total for the test, since callbacks is never reset within it.
     */
    private void refreshAndWait(final int count) throws Exception {
        WeatherContentManager.refreshWeather(callback, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return callbacks == count;
            }
        });
    }

    /**
     * Search results are HashMaps; only their city_cn values are kept, in result order.
     */
    private static List<String> cityNames(Vector cities) {
        List<String> names = new Vector<String>();
        for (Object city : cities) {
            names.add((String) ((HashMap) city).get("city_cn"));
        }
        return names;
    }
}
