/*
 * Weather helpers shared across the app: mapping weather condition indexes to drawable and string
 * resources by building resource names, persisting the current city, city list and settings
 * through PrefsUtils, throttling network fetches, checking cache freshness, finding a clock
 * activity to launch, and importing data once from launcher preferences. City and fetch state live
 * both in preferences and in static fields on WeatherContentManager (current city, weather cache,
 * last update time, import flag), and several methods update both. setCurrentCity also resets the
 * fetch throttle, so changing city allows a new run of fetches. The throttle and both freshness
 * checks use WeatherContentManager.CACHE_INTERVAL as their window.
 */
package com.daldato.weather.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.daldato.weather.config.AppConfig;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.model.WeatherInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class WeatherUtils {

    /**
     * Looks the name up in this app's own package; getIdentifier returns 0 when no resource of
     * that name and type exists, which callers treat as missing.
     */
    public static int getResourceId(Context context, String name, String type) {

        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    /**
     * Returns null both when the name resolves to no id and when the id cannot be loaded; the miss
     * is logged only in debug mode.
     */
    public static Drawable loadDrawable(Context context, String name) {
        int id = getResourceId(context, name, "drawable");
        if (id != 0) {
            try {
                return context.getResources().getDrawable(id);
            } catch (Resources.NotFoundException e) {
                if (AppConfig.debugMode)
                    Log.d("YHH", "drawable not found: " + name);
            }
        }

        return null;
    }

    /**
     * The name is the prefix plus the index, e.g. index 3 gives weather_degree3; the degree, text,
     * alltext and cm lookups do not apply the night adjustment.
     */
    public static int getWeatherDegreeId(Context context, int index) {
        return getDrawableId(context, "weather_degree" + index);
    }

    public static int getWeatherTextId(Context context, int index) {
        return getDrawableId(context, "weather_text" + index);
    }

    public static int getWeatherAllTextId(Context context, int index) {
        return getDrawableId(context, "weather_alltext_" + index);
    }

    /**
     * Only code 1 changes: from hour 20 through hour 6 it becomes 10 so callers pick night
     * artwork. Example: 1 at hour 22 or hour 6 gives 10, 1 at hour 7 stays 1, and any other index
     * is returned unchanged.
     */
    public static int resolveNightIconCode(int index) {
        if (index == 1) {
            int nHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // 如果是夜间
            if (nHour >= 20 || nHour <= 6) {
                index = 10;
            }
        }

        return index;
    }

    public static int getWeatherBackgroundId(Context context, int index) {
        // Night-adjusted before the name is built, so index 1 at night yields
        // weather_background10.
        index = resolveNightIconCode(index);

        return getDrawableId(context, "weather_background" + index);
    }

    public static int getWeatherBwId(Context context, int index) {
        index = resolveNightIconCode(index);

        return getDrawableId(context, "weather_bw" + index);
    }

    public static Drawable getWeatherSmallIcon(Context context, int index) {
        // Night-adjusted like the background, then loaded directly; returns null if no such
        // drawable exists.
        index = resolveNightIconCode(index);

        return loadDrawable(context, "weather_small" + index);
    }

    public static int getWeatherCmId(Context context, int index) {
        return getDrawableId(context, "weather_cm" + index);
    }

    /**
     * Same lookup-and-null pattern as loadDrawable, applied to string resources.
     */
    public static String getStringResource(Context context, String name) {
        int id = getResourceId(context, name, "string");
        if (id != 0) {
            try {
                return context.getResources().getString(id);
            } catch (Resources.NotFoundException e) {
                if (AppConfig.debugMode)
                    Log.d("YHH", "string not found: " + name);
            }
        }

        return null;
    }

    /**
     * Returns null when no string named week_day plus the given number exists.
     */
    public static final String getWeekDayName(Context context, int day) {
        return getStringResource(context, "week_day" + day);
    }

    /**
     * Formats the current time in the default time zone as eight digits, year then month then day;
     * any exception leaves the result null.
     */
    public static final String getCurrentDateString() {
        String dateStr = null;
        try {
            dateStr = new SimpleDateFormat("yyyyMMdd").format(
                    Calendar.getInstance().getTime());
        } catch (Exception e) {
        }

        return dateStr;
    }

    public static void setCurrentCity(String city) {
        // The old current city is read before the preference is overwritten, because it is the
        // entry replaced in the list.
        String oldCurrentCity = getCurrentCity();
        PrefsUtils.putString("current_city", city);

        ArrayList<String> citylist = getCityList();

        // If the new city is already listed the list is left alone; otherwise the old city is
        // removed and the new one appended. Example: list A,B with current A, then
        // setCurrentCity(C) gives B,C, while setCurrentCity(B) keeps A,B.
        if (citylist.indexOf(city) == -1) {
            citylist.remove(oldCurrentCity);
            citylist.add(city);
            saveCityList(citylist);
        }

        // Keeps the in-memory current city in step with the preference.
        WeatherContentManager.sCurrentCity = city;

        // Zeroes the fetch counter and starts a new window, so the new city gets a full set of
        // fetches.
        resetFetchWeatherTimer();
    }

    public static void setLocationCity(String city) {
        PrefsUtils.putString("location_city", city);
    }

    public static String getLocationCity() {
        return PrefsUtils.getString("location_city", null);
    }

    public static String getCurrentCity() {
        return PrefsUtils.getString("current_city", null);
    }

    /**
     * Parses the comma-joined cities preference, so a city name containing a comma comes back as
     * two entries. When nothing is stored, falls back to the in-memory current city and writes it
     * back so later calls find it. Parsing exceptions are swallowed and whatever was collected is
     * returned; the result is never null.
     */
    public static ArrayList<String> getCityList() {
        ArrayList<String> cityList = new ArrayList<String>();
        String list = PrefsUtils.getString("cities", null);

        try {
            if (list != null && list.length() > 0) {
                String[] cities = list.split(",");
                if (cities != null && cities.length > 0) {
                    for (int i = 0; i < cities.length; i++) {
                        cityList.add(cities[i]);
                    }
                }
            }

            if (cityList.size() == 0) {
                if (WeatherContentManager.sCurrentCity != null) {
                    cityList.add(WeatherContentManager.sCurrentCity);
                    saveCityList(cityList);
                }
            }

            if (AppConfig.debugMode) {
                Log.d("city", "get cities" + cityList.toString());
            }
        } catch (NullPointerException e) {
        } catch (PatternSyntaxException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        return cityList;
    }

    /**
     * Joins names with commas and no trailing separator; a null or empty list stores an empty
     * string, which getCityList reads as no cities.
     */
    public static void saveCityList(List<String> list) {
        StringBuilder cityBuilder = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                cityBuilder.append(list.get(i));
                if (i != list.size() - 1) {
                    cityBuilder.append(",");
                }
            }
        }

        if (AppConfig.debugMode) {
            Log.d("city", "saved cities" + cityBuilder.toString());
        }

        PrefsUtils.putString("cities", cityBuilder.toString());

    }

    public static void setHasLocation(Context context, boolean hasLocation) {
        PrefsUtils.putBoolean("has_location", hasLocation);
    }

    public static boolean hasLocation(Context context) {
        return PrefsUtils.getBoolean("has_location", false);
    }

    public static void setFirstStart(Context context, boolean isFirstStart) {
        PrefsUtils.putBoolean("is_first_start", isFirstStart);
    }

    public static boolean isFirstStart(Context context) {
        // When the flag was never written, the default comes from AppConfig.defaultCitySet.
        return PrefsUtils.getBoolean("is_first_start", AppConfig.defaultCitySet);
    }

    public static void setNotifySdcard(Context context, boolean notifySdcard) {
        PrefsUtils.putBoolean("notify_sdcard", notifySdcard);
    }

    public static boolean isNotifySdcard(Context context) {
        return PrefsUtils.getBoolean("notify_sdcard", false);
    }

    public static void setShowLocationInfo(Context context, boolean show) {
        PrefsUtils.putBoolean("show_location_info", show);
    }

    public static boolean isShowLocationInfo(Context context) {
        return PrefsUtils.getBoolean("show_location_info", false);
    }

    public static void setFetchDataFromLauncher(Context context, boolean fetched) {
        PrefsUtils.putBoolean("fetch_data_from_launcher", fetched);
    }

    public static boolean isFetchDataFromLauncher(Context context) {
        return PrefsUtils.getBoolean("fetch_data_from_launcher", false);
    }

    public static void setLocationLatitude(Context context, String locationLatitude) {
        PrefsUtils.putString("location_latitude", locationLatitude);
    }

    public static String getLocationLongitude(Context context) {
        return PrefsUtils.getString("location_longitude", null);
    }

    public static void setLocationLongitude(Context context, String locationLongitude) {
        PrefsUtils.putString("location_longitude", locationLongitude);
    }

    public static String getLocationLatitude(Context context) {
        return PrefsUtils.getString("location_latitude", null);
    }

    /**
     * Allows at most three fetches per CACHE_INTERVAL window. The very first call and any call
     * after the window ends start a new window with count 1 and return true. Inside the window the
     * count goes from 1 to 2 and from 2 to 3 with true, and at 3 the call returns false. After
     * resetFetchWeatherTimer sets the count to 0, three more calls return true before the fourth
     * is refused.
     */
    public static boolean shouldFetchWeather() {
        boolean fetch = true;
        long lastFetchTime = PrefsUtils.getLong("last_fetch_weather_time", 0L);
        long nextFetchTime = PrefsUtils.getLong("next_fetch_weather_time", 0L);
        long fetchWeatherNumber = PrefsUtils.getLong("current_fetch_weather_number", 0L);

        // The stored last fetch time is only tested for zero, as the sign that no window has been
        // started yet.
        if (lastFetchTime == 0) {
            long currentTimeMillis = System.currentTimeMillis();
            PrefsUtils.putLong("last_fetch_weather_time", currentTimeMillis);
            PrefsUtils.putLong("current_fetch_weather_number", 1L);

            PrefsUtils.putLong("next_fetch_weather_time", currentTimeMillis
                    + WeatherContentManager.CACHE_INTERVAL);
        } else {

            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis > nextFetchTime) {
                PrefsUtils.putLong("last_fetch_weather_time", currentTimeMillis);
                PrefsUtils.putLong("current_fetch_weather_number", 1L);

                PrefsUtils.putLong("next_fetch_weather_time", currentTimeMillis
                        + WeatherContentManager.CACHE_INTERVAL);
            } else {
                if (fetchWeatherNumber < 3L) {
                    PrefsUtils.putLong("current_fetch_weather_number", ++fetchWeatherNumber);
                } else {
                    fetch = false;
                }
            }
        }

        return fetch;
    }

    public static void resetFetchWeatherTimer() {
        // Starts a new window from now but with count 0, whereas shouldFetchWeather starts its
        // windows at 1.
        long currentTimeMillis = System.currentTimeMillis();
        PrefsUtils.putLong("last_fetch_weather_time", currentTimeMillis);
        PrefsUtils.putLong("current_fetch_weather_number", 0L);

        PrefsUtils.putLong("next_fetch_weather_time", currentTimeMillis
                + WeatherContentManager.CACHE_INTERVAL);
    }

    /**
     * Fresh requires both the same calendar day in the default time zone and an age of at most
     * CACHE_INTERVAL. Example: data updated at 23:50 and checked at 00:10 is not fresh because the
     * day changed, however long the interval. A stored time of 0 means never updated and is never
     * fresh.
     */
    public static boolean isWeatherDataFresh(Context context, String city) {
        boolean isWeatherDataFresh = false;

        long lastUpdateTime = WeatherContentManager.getLastUpdateTime(context, city);

        if (lastUpdateTime != 0) {
            Calendar lastUpdate = Calendar.getInstance();
            lastUpdate.setTimeInMillis(lastUpdateTime);

            Calendar current = Calendar.getInstance();
            isWeatherDataFresh = current.get(Calendar.YEAR) == lastUpdate.get(Calendar.YEAR)
                    && current.get(Calendar.MONTH) == lastUpdate.get(Calendar.MONTH)
                    && current.get(Calendar.DAY_OF_MONTH) == lastUpdate.get(Calendar.DAY_OF_MONTH)
                    && current.getTime().getTime() - lastUpdateTime <= WeatherContentManager.CACHE_INTERVAL;
        }

        return isWeatherDataFresh;
    }

    /**
     * Same test as isWeatherDataFresh, but against the in-memory
     * WeatherContentManager.sLastUpdateTime instead of a per-city stored time.
     */
    public static boolean isGlobalWeatherFresh(Context context) {
        boolean isWeatherDataFresh = false;

        long lastUpdateTime = WeatherContentManager.sLastUpdateTime;

        if (lastUpdateTime != 0) {
            Calendar lastUpdate = Calendar.getInstance();
            lastUpdate.setTimeInMillis(lastUpdateTime);

            Calendar current = Calendar.getInstance();
            isWeatherDataFresh = current.get(Calendar.YEAR) == lastUpdate.get(Calendar.YEAR)
                    && current.get(Calendar.MONTH) == lastUpdate.get(Calendar.MONTH)
                    && current.get(Calendar.DAY_OF_MONTH) == lastUpdate.get(Calendar.DAY_OF_MONTH)
                    && current.getTime().getTime() - lastUpdateTime <= WeatherContentManager.CACHE_INTERVAL;
        }

        return isWeatherDataFresh;
    }

    /**
     * Fills the in-memory cache from stored data for every city WeatherContentManager lists;
     * cities with no stored weather are skipped, so any cache entry they already have stays.
     */
    public static void loadCityWeatherCache() {
        ArrayList<String> cityList = WeatherContentManager.getCityList();

        if (cityList != null && cityList.size() > 0) {
            for (String city : cityList) {
                WeatherInfo wis = WeatherContentManager.getWeatherInfo(city);

                if (wis != null) {
                    WeatherContentManager.sWeatherCache.put(city, wis);
                }
            }
        }
    }

    /**
     * Tries a fixed list of clock activity components in order, reusing one intent and replacing
     * its component each time, and returns as soon as the package manager resolves one to an
     * activity; the list order sets priority when several are installed. If none resolves, the
     * intent comes back set to the last candidate.
     */
    public static Intent createAlarmClockIntent(Context context) {
        Intent alarmClockIntent = new Intent();
        PackageManager packageManager = context.getPackageManager();

        alarmClockIntent.setComponent(new ComponentName("com.daldato.clock",
                "com.daldato.clock.AlarmPanelActivity"));
        List<ResolveInfo> list = packageManager.queryIntentActivities(alarmClockIntent, 0);
        if (list != null && list.size() > 0) {
            return alarmClockIntent;
        }

        alarmClockIntent.setComponent(new ComponentName("com.android.deskclock",
                "com.android.deskclock.AlarmClock"));
        list = packageManager.queryIntentActivities(alarmClockIntent, 0);
        if (list != null && list.size() > 0) {
            return alarmClockIntent;
        }

        alarmClockIntent.setComponent(new ComponentName("com.htc.android.worldclock",
                "com.htc.android.worldclock.WorldClockTabControl"));
        list = packageManager.queryIntentActivities(alarmClockIntent, 0);
        if (list != null && list.size() > 0) {
            return alarmClockIntent;
        }

        alarmClockIntent.setComponent(new ComponentName("com.motorola.blur.alarmclock",
                "com.motorola.blur.alarmclock.AlarmClock"));
        list = packageManager.queryIntentActivities(alarmClockIntent, 0);
        if (list != null && list.size() > 0) {
            return alarmClockIntent;
        }

        alarmClockIntent.setComponent(new ComponentName("com.android.alarmclock",
                "com.android.alarmclock.AlarmClock"));
        list = packageManager.queryIntentActivities(alarmClockIntent, 0);
        if (list != null && list.size() > 0) {
            return alarmClockIntent;
        }

        alarmClockIntent.setComponent(new ComponentName("com.sec.android.app.clockpackage",
                "com.sec.android.app.clockpackage.ClockPackage"));
        list = packageManager.queryIntentActivities(alarmClockIntent, 0);
        if (list != null && list.size() > 0) {
            return alarmClockIntent;
        }

        alarmClockIntent.setComponent(new ComponentName("com.digitalaria.clock",
                "com.digitalaria.clock.MainActivity"));
        list = packageManager.queryIntentActivities(alarmClockIntent, 0);
        if (list != null && list.size() > 0) {
            return alarmClockIntent;
        }

        alarmClockIntent
                .setComponent(new ComponentName("zte.com.cn.alarmclock",
                        "zte.com.cn.alarmclock.AlarmClock"));
        list = packageManager.queryIntentActivities(alarmClockIntent, 0);
        if (list != null && list.size() > 0) {
            return alarmClockIntent;
        }

        alarmClockIntent.setComponent(new ComponentName("com.android.clock",
                "com.android.clock.Clock"));
        list = packageManager.queryIntentActivities(alarmClockIntent, 0);
        if (list != null && list.size() > 0) {
            return alarmClockIntent;
        }

        alarmClockIntent.setComponent(new ComponentName("com.google.android.deskclock",
                "com.android.deskclock.DeskClock"));
        list = packageManager.queryIntentActivities(alarmClockIntent, 0);
        if (list != null && list.size() > 0) {
            return alarmClockIntent;
        }

        alarmClockIntent.setComponent(new ComponentName("com.lenovomobile.deskclock",
                "com.lenovomobile.clock.Clock"));
        list = packageManager.queryIntentActivities(alarmClockIntent, 0);
        if (list != null && list.size() > 0) {
            return alarmClockIntent;
        }

        return alarmClockIntent;
    }

    /**
     * One-time import of the current city and its weather from another preferences file. Returns
     * false without changes when the in-memory import flag is already set or the file holds no
     * current city.
     */
    public static boolean fetchDataFromLauncher(Context context, Context weatherContext,
            String launcherPrefsName) {
        if (WeatherContentManager.sFetchedFromLauncher) {
            return false;
        }

        SharedPreferences launcherPrefs = context.getSharedPreferences(launcherPrefsName,
                Context.MODE_WORLD_READABLE);
        String currentCity = launcherPrefs.getString("current_city", null);
        // Per-city entries are keyed by the city name plus _w for the weather text and _d for the
        // update time.
        String currentCityWeatherText = launcherPrefs.getString(currentCity + "_w", null);
        long currentDateTime = launcherPrefs.getLong(currentCity + "_d", 0L);

        if (currentCity == null) {
            return false;
        }

        // setCurrentCity runs first and resets the fetch timer; the city list is then overwritten
        // so it holds only the imported city.
        setCurrentCity(currentCity);

        ArrayList<String> citylist = new ArrayList<String>();
        citylist.add(currentCity);

        saveCityList(citylist);

        // A zero time or a missing text means that entry was absent, so nothing is written for it.
        if (currentDateTime != 0) {
            WeatherContentManager.setLastUpdateTime(weatherContext, currentCity,
                    currentDateTime);
        }

        if (currentCityWeatherText != null) {
            WeatherContentManager.saveWeatherToPrefs(weatherContext, currentCity,
                    currentCityWeatherText);
        }

        Log.i("sss", "       fetchDataFromLauncher   currentCity = " + currentCity);

        // The in-memory flag is what later calls check, returning false at once; the preference
        // keeps the same fact across restarts.
        WeatherContentManager.sFetchedFromLauncher = true;
        setFetchDataFromLauncher(weatherContext, true);

        return true;
    }
}
