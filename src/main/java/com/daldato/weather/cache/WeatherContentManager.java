/*
 * Process-wide weather store and fetcher built entirely on static state. refreshWeather starts a
 * RefreshTask thread, which calls fetchWeatherInfos. That method applies throttling and retry
 * rules, builds one request URL for all cities and parses the JSON response into WeatherInfo
 * objects. It stores them in an in-memory cache keyed by city name and hands the raw per-city JSON
 * to a CacheWriter. Readers use getCachedWeather for the memory cache, or getWeatherInfo to
 * rebuild a city's data from preferences.
 */
package com.daldato.weather.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.util.Log;

import com.daldato.common.params.CommonParams;
import com.daldato.weather.WeatherApplication;
import com.daldato.weather.config.AppConfig;
import com.daldato.weather.error.WeatherException;
import com.daldato.weather.model.WeatherInfo;
import com.daldato.weather.util.PrefsUtils;
import com.daldato.weather.util.SystemUtils;
import com.daldato.weather.util.ThreadUtils;
import com.daldato.weather.util.WeatherUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WeatherContentManager {

    /**
     * City name from location detection. A single-city request whose name is contained in it gets
     * coordinates appended, and an exact match also marks the request as auto-located.
     */
    public static String sLocationCity = null;

    /**
     * City the UI shows and the key the callbacks look up in sWeatherCache; loadSettings is asked
     * to fill it if it is still null while a response is parsed.
     */
    public static String sCurrentCity = null;

    private static final String LOG_TAG = "WeatherContentManager";

    // fetch weather info every 4 hours.
    public static final long CACHE_INTERVAL = AppConfig.testMode ? 10 * 60 * 1000 : 4 * 60 * 60 * 1000;

    /**
     * Set by RefreshTask after each fetch attempt from the stored per-city timestamp, not from the
     * clock.
     */
    public static long sLastUpdateTime = 0;

    /**
     * Time the last request actually began. It is compared with sRetryMinutes to decide whether a
     * new call must become a delayed retry.
     */
    public static long sLastRequestTime = 0;

    /**
     * Maps a city name to its parsed WeatherInfo. It is synchronized because the fetch thread
     * writes to it while main-thread callbacks read it.
     */
    public static Map sWeatherCache = Collections.synchronizedMap(new HashMap<String, WeatherInfo>());

    public static List sWeatherConditions = new ArrayList<String>();

    /**
     * Coordinates kept as text and appended only to a single-city request that matches
     * sLocationCity; a null value is left out of the URL.
     */
    public static String latitude = null;

    public static String longitude = null;

    public static boolean sFetchedFromLauncher = false;

    static final boolean DEBUG  = AppConfig.debugMode;

    /**
     * One shared delayed task used for every retry. Its force flag is rewritten before each
     * posting, and it is removed from the worker handler after a fetch that returns data.
     */
    static RetryTask sRetryTask = new RetryTask();

    /**
     * Retry delay in minutes, or -1 when no retry is pending. It is set to 3 before sending and on
     * HTTP failure, to 60 when the response holds no parseable weather, to 0 on other exceptions,
     * and to -1 after a response with data.
     */
    public static int sRetryMinutes = -1;

    /**
     * True while a retry is queued on the worker thread. Automatic calls that are not themselves
     * the retry return early while it is set.
     */
    public static boolean sRetrying = false;

    /**
     * Set to true by RefreshTask once a location exists and the network is connected.
     */
    public static boolean sHasLocation = false;

    /**
     * Picked once at class load from the test-mode flag; the encoded city names are appended
     * directly after it.
     */
    private static final String BASE_URL = AppConfig.testMode ?
    		"http://test.weather-api.example:8125/api/weather/" : "http://weather-api.example/weather/";

    /**
     * Returns at once: the fetch runs on a new thread, and the callback, if given, is later posted
     * to the main thread. The user flag becomes the task's forceRefresh.
     */
    public static void refreshWeather(final UpdateCallback callback, final boolean user) {
		Log.i(LOG_TAG, " refreshWeather user = " + user + ", call new Thread's start method.");
        new Thread(new RefreshTask(user, callback)).start();
    }

    /**
     * Reads memory only. It returns null for any city not fetched in this process.
     */
    public static WeatherInfo getCachedWeather(final String cityName) {
        return (WeatherInfo)sWeatherCache.get(cityName);
    }

    public static ArrayList getCityList() {
        return WeatherUtils.getCityList();
    }

    /**
     * 获取缓存的天气数据
     */
    public synchronized static WeatherInfo getWeatherInfo(final String cityName) {
        // Reads from preferences rather than sWeatherCache, so it returns data saved by an earlier
        // fetch. It returns null when nothing valid is stored.
        final Context context = WeatherApplication.getInstance();
        final WeatherInfo weatherInfo = loadWeatherFromPrefs(context, cityName);
        if (DEBUG) Log.e(LOG_TAG, "         getCache          weatherInfo = " + weatherInfo);
        return weatherInfo;
    }

    /**
     * Synchronized on the class, so refresh threads and the retry task fetch one at a time. It
     * returns null when the call is skipped or deferred, an empty list when no city in the
     * response parses, and otherwise the parsed list. Failures throw WeatherException.
     */
    static synchronized List fetchWeatherInfos(final Context context, final String[] cities,
                                               final boolean user, final boolean retry) throws WeatherException {
        List<WeatherInfo> infos = null;

        // An empty or null array returns null before any throttle or retry state is touched.
        if (cities == null || cities.length == 0) {
            return infos;
        } else if (!user) {
            // Automatic refreshes must pass shouldFetchWeather; a user refresh skips this check.
            final boolean fetchable = WeatherUtils.shouldFetchWeather();

            if (DEBUG) Log.e("sss", "            getWeatherInfos              fetchable = " + fetchable);

            // While a retry is queued, only the retry call itself (retry true) gets past here
            // among automatic calls.
            if (!fetchable || (!retry && sRetrying)) {
                return null;
            }
        }

        // check whether there is pending retry
        if (sRetryMinutes > -1 && !sRetrying &&
                (System.currentTimeMillis() - sRetryMinutes * 60 * 1000) < sLastRequestTime) {
            // A retry delay is set and the last request began less than that many minutes ago. For
            // example, with a delay of 3 and a request 1 minute ago, this call becomes a retry
            // posted a full 3 minutes from now and returns null. A delay of 0 never blocks.
            if (DEBUG) Log.e("sss", "          return false                  000000000000000000000 =  " + sRetryMinutes);
            // set retry task
            sRetryTask.force = user;
            ThreadUtils.postToWorkerDelayed(sRetryTask, sRetryMinutes * 60 * 1000);
            // Set after posting. This class clears it only after a fetch that returns data.
            sRetrying = true;

            return null;
        }

        // record current request time;
        sLastRequestTime = System.currentTimeMillis();

        // sLastRequestTime above is already updated even when the checks below end the call early.
        // The client is created late and closed in finally, so those early returns need no
        // cleanup.
        AndroidHttpClient client = null;

        try {
            final StringBuilder urlBuilder = new StringBuilder();
            final String baseUrl = getBaseUrl(context);

            // for invalid base url
            if (baseUrl == null) {
                return null;
            }
            // A single name is used as is. Several names are joined with commas, and null or
            // "null" entries are left blank; for example {"A", null, "B"} gives "A,,B".
            final String requestCity = joinCityNames(cities);
            // Stops before any network work when the joined text is empty or reads null.
            if ("".equals(requestCity) || "null".equals(requestCity)) {
                if (DEBUG) Log.e("sss", "            getWeatherInfos              requestCity = null or empty   = " + requestCity);
                return null;
            }

            // Default retry delay once a request is about to be sent; each outcome below replaces
            // it with 3, 60, 0 or -1.
            sRetryMinutes = 3;
            // Only the city part is URL-encoded; the query string from CommonParams is appended as
            // returned.
            urlBuilder.append(baseUrl).append(URLEncoder.encode(requestCity, "utf-8"));
            urlBuilder.append("?").append(CommonParams.getQueryString(context));
            urlBuilder.append("&user=").append(user ? "1" : "0");

            // Location extras apply only to a single-city request whose name is contained in
            // sLocationCity. For example, location "Springfield North" with request "Springfield"
            // gets coordinates, but since the two are not equal it gets no autolocation flag.
            if(cities.length == 1 && cities[0] != null) {
                if(sLocationCity != null && sLocationCity.indexOf(cities[0]) > -1) {
                    if (latitude != null) {
                        urlBuilder.append("&latitude=").append(latitude);
                    }

                    if (longitude != null) {
                        urlBuilder.append("&longitude=").append(longitude);
                    }

                    if (sLocationCity.equals(cities[0])) {
                        urlBuilder.append("&autolocation=1");
                    }
                }
            }

            final String url = urlBuilder.toString();


            if (DEBUG) Log.e("sss", "         getWeatherInfo          cities[0] = " + cities[0] + ", WeatherContentManager.sLocationCity=" + sLocationCity + ", WeatherContentManager.sLatitude=" + latitude +
                    "url = " + url);
            // Debug builds also append each request line to a log file on external storage.
            if (DEBUG) {
                final String myLog = "cityname = " + cities[0] +  ", WeatherContentManager.sLocationCity = " +  sLocationCity + ", url=" + url + ", time = " + new Date();
                Log.e("sss", myLog);
                writeDebugLog(myLog);
            }

            boolean usingProxy = false;
            String proxyHost = null;
            int proxyPort = -1;

            final ConnectivityManager connectivityManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

            final NetworkInfo activeNetInfo = connectivityManager == null ? null : connectivityManager
            .getActiveNetworkInfo();

            // A proxy is looked up only on a non-WiFi connection and used only when both a host
            // and a positive port are set. With no active network, no proxy is used.
            if (activeNetInfo != null && activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                proxyHost = Proxy.getHost(context);
                proxyPort = Proxy.getPort(context);
                usingProxy = proxyHost != null && proxyPort > 0;
            }

            final StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append("Try to get the weather info from url: ").append(url);
            if (usingProxy) {
                infoBuilder.append(" using proxy[").append(proxyHost).append(":").append(proxyPort).append("].");
            } else {
                infoBuilder.append(".");
            }

            Log.i(LOG_TAG, infoBuilder.toString());

            // A new client is made for each call and closed in the finally block whatever the
            // outcome.
            client = AndroidHttpClient.newInstance("WeatherService");

            final HttpGet get = new HttpGet(url);

            if (usingProxy) {
                final HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                ConnRouteParams.setDefaultProxy(get.getParams(), proxy);
            }

            final HttpResponse res = client.execute(get);

            // A missing status line or any status other than 200 sets a 3-minute retry delay and
            // throws. The catch below rethrows that exception unchanged, so the delay stays.
            if (res.getStatusLine() == null) {
                sRetryMinutes = 3;
                throw new WeatherException("Http Request failed with no HTTP status cade.");
            } else {
                final int statusCode = res.getStatusLine().getStatusCode();
                if (statusCode != 200) {
                    sRetryMinutes = 3;
                    throw new WeatherException("Http Request failed with HTTP status cade: " + statusCode + ".");
                }
            }

            // The body is expected to be a JSON object whose "response" member maps each city name
            // to its weather object.
            final String responseJson = EntityUtils.toString(res.getEntity());

            final JSONObject json = new JSONObject(responseJson);

            infos = new ArrayList<WeatherInfo>();
            WeatherInfo tempWeatherInfo = null;
            final JSONObject jsonWeatherInfos = json.optJSONObject("response");

            Log.i(LOG_TAG, "       jsonWeatherInfos =   " + jsonWeatherInfos + ", length = "
                    + (jsonWeatherInfos == null ? 0 : jsonWeatherInfos.length()));

            if (jsonWeatherInfos != null && jsonWeatherInfos.length() > 0) {
                // 判断每个key，就是每个城市名称i.e 杭州。
                final Iterator iterator = jsonWeatherInfos.keys();
                // Raw JSON for each city is collected here and written in one background job after
                // the loop, including cities whose parse returned null.
                HashMap weatherInfoJsonForSave = new HashMap<String, String>();

                while (iterator != null && iterator.hasNext()) {

                    final String cityName = (String) iterator.next();
                    // getJSONObject throws if a value is not an object, which ends the whole fetch
                    // through the generic catch with a retry delay of 0.
                    final JSONObject jsonWeatherInfo = jsonWeatherInfos.getJSONObject(cityName);
                    tempWeatherInfo = WeatherInfo.parse(jsonWeatherInfo);



                    // A city that fails to parse is left out of both the returned list and the
                    // cache, so any older cache entry for it stays.
                    if (tempWeatherInfo != null) {
                        infos.add(tempWeatherInfo);
                        // save the temp weather info to cache.
                        sWeatherCache.put(cityName, tempWeatherInfo);
                    }

                    weatherInfoJsonForSave.put(cityName, jsonWeatherInfo.toString());


                    //to get the current city.
                    if(sCurrentCity == null) {
                        // Repeated for each following city for as long as sCurrentCity remains
                        // null after loading.
                        WeatherApplication.getInstance().loadSettings();
                    }

                }
                if(!weatherInfoJsonForSave.isEmpty()) {
                    // Passed to ThreadUtils.execute instead of being written inline, so the fetch
                    // returns without waiting for the preferences write.
                    ThreadUtils.execute(new CacheWriter(weatherInfoJsonForSave, context));
                }

            }

            if (null != infos && infos.size() == 0) {
                // no weather returned, try 1 hour later.
                sRetryMinutes = 60;
            } else {
                // At least one parsed city counts as success: the retry delay is cleared and any
                // queued retry is cancelled.
                sRetryMinutes = -1;
                // remove retry task
                if (sRetrying) {
                    ThreadUtils.getWorkerHandler().removeCallbacks(sRetryTask);
                    sRetrying = false;
                }
            }
        } catch (WeatherException e) {
            // Rethrown as is to keep the status-based delay; the generic handler below would reset
            // it to 0.
            throw e;
        } catch(Exception e) {
            // Any other failure, such as I/O, JSON or encoding errors, sets the delay to 0, so the
            // next call is not held back by the retry window.
            sRetryMinutes = 0;
            throw new WeatherException("Failed to get the weather info.", e);
        } finally {
            if (null != client) {
                client.close();
            }
        }

        return infos;
    }

    /**
     * Examples: {} gives "", {"A"} gives "A" unchanged even when that entry is null or "null", and
     * {"A","B"} gives "A,B".
     */
    private static String joinCityNames(final String[] cityNames) {
        String cityname = "";

        final int length = cityNames.length;
        if (length == 0) {
            cityname = "";
        } else if (length == 1) {
            cityname = cityNames[0];
        } else {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                // The comma is added before the entry is checked, so a skipped entry still leaves
                // its separator.
                if (i != 0) {
                    sb.append(",");
                }

                if (cityNames[i] != null && !"null".equals(cityNames[i])) {
                    sb.append(cityNames[i]);
                }
            }

            cityname = sb.toString();
        }

        return cityname;
    }

    private static String getBaseUrl(final Context context) {
        return BASE_URL;
    }

    /**
     * Appends a blank line and the message to a log file on external storage, creating the folder
     * if it is missing. Write errors are only logged.
     */
    private static void writeDebugLog(final String log) {
        final String logPath = Environment.getExternalStorageDirectory().getPath() + "/DX-Log/";
        final String logFileName = logPath + "DX-Weather-Log.txt";

        if (SystemUtils.isExternalStorageMounted()) {
            PrintWriter pw = null;
            try {
                File logFile = new File(logPath);
                if (!logFile.exists()) {
                    logFile.mkdir();
                }

                // Opened in append mode with auto-flush, so each line reaches the file before the
                // writer is closed.
                pw = new PrintWriter(new FileOutputStream(logFileName, true), true);
                pw.println();
                pw.println(log);
            } catch (Exception e) {
                Log.w("WeatherDebugLog", "There are something wrong when output log file.", e);
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
        }
    }

    /**
     * Timestamps are stored per city under the city name plus "_d", with 0 when none has been
     * saved.
     */
    public static long getLastUpdateTime(final Context context, final String cityName) {
        return PrefsUtils.getLong(cityName + "_d", 0L);
    }

    public static void setLastUpdateTime(final Context context, final String cityName, final long time) {
        PrefsUtils.putLong(cityName + "_d", time);
    }

    /**
     * The preferences key is the city name plus "_w". The method returns null when nothing is
     * stored or the stored JSON cannot be parsed.
     */
    private static WeatherInfo loadWeatherFromPrefs(final Context context, final String cityName) {
        WeatherInfo ret = null;

        final String weatherJson = PrefsUtils.getString(cityName + "_w", null);

        if (weatherJson != null) {
            try {
                final JSONObject jsonObj = new JSONObject(weatherJson);
                ret = WeatherInfo.parseNested(jsonObj, cityName);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed to decode the json weather info.", e);
            }
        }

        return ret;
    }

    /**
     * Stores the raw JSON text under the same city name plus "_w" key that loadWeatherFromPrefs
     * reads. A failure is logged, not thrown.
     */
    public static void saveWeatherToPrefs(final Context context, final String cityName, String weatherJson) {
        try {
            PrefsUtils.putString(cityName + "_w", weatherJson);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to encode the json weather info.", e);
        }
    }
}
