/*
 * Application entry point that restores cached weather state, starts startup work and the update
 * service, then obtains a city. The city comes from a saved location, from weather data copied
 * from an installed companion launcher package, or from the location library. The static instance,
 * handler and locationClient are shared with LocationReceiver and MessageHandler. requestLocation
 * starts the client and posts message 1; the handler polls and arms a timeout; onCityLocated
 * records the first city, broadcasts it and ends the loop. WeatherContentManager's sHasLocation
 * and sFetchedFromLauncher flags decide which path runs.
 */
package com.daldato.weather;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.location.b;
import com.daldato.appupdate.AppUpdateConfig;
import com.daldato.backend.DXBackendConfig;
import com.daldato.weather.config.AppConfig;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.dxwidget.DXWidgetClientService;
import com.daldato.weather.util.AppInitializer;
import com.daldato.weather.util.ThreadUtils;
import com.daldato.weather.util.SystemUtils;
import com.daldato.weather.util.WeatherUtils;
import com.daldato.weather.widget.AutoUpdateService;
import com.daldato.weather.widget.WeatherWidgetProvider;
import com.es.common.CommonConfig;

public class WeatherApplication extends Application{
    
    
    private static final String LOG_TAG = "sss";
    /**
     * Filled in onCreate from the installed package's version code.
     */
    public static int versionCode;
    
    /**
     * Acts only while sHasLocation is false, so only the first city reported by the receiver or
     * the timeout is taken. It saves that city as the current city, broadcasts it under the extra
     * city_cn, drops pending poll and timeout messages, and calls b() on the client when d() is
     * true.
     */
    static void onCityLocated(String cityname) {
        if (!WeatherContentManager.sHasLocation) {
            
            // Both the stored flag and the static copy are set, so loadSettings on a later start
            // treats the location as known.
            WeatherUtils.setHasLocation(WeatherApplication.getInstance(), true);
            WeatherContentManager.sHasLocation = true;
            
            if (AppConfig.testMode) {
                Log.i(LOG_TAG, "         got location    cityname = "+cityname);
            }
            
            // Cache current city
            WeatherUtils.setCurrentCity(cityname);
            WeatherContentManager.sCurrentCity = cityname;
            //broadcast Location is here
            Intent intent = new Intent("com.daldato.weather.HAS_LOCATION_ACTION");
            intent.putExtra("city_cn", cityname);
            WeatherApplication.getInstance().sendBroadcast(intent);

            // Stop locate service after city is located
            handler.removeMessages(1);
            handler.removeMessages(2);
            if (locationClient != null && locationClient.d()) {
                locationClient.b();
            }
        }
    }

    static WeatherApplication instance;
    public static LocationClient locationClient = null;
    /**
     * Built with the application at field init, but registered with the client only when
     * requestLocation first creates it.
     */
    public b locationListener = new LocationReceiver(this);

    // UI message handler
    static Handler handler = new MessageHandler();

    @Override
    public void onCreate() {
        // Must come first because loadSettings, setupLauncherWeather and the listener all reach
        // the app through getInstance().
        instance = this; // set it at first
        
        SystemUtils.tuneVmHeap();
        
        DXBackendConfig.setProdEnvironment(this);
        AppUpdateConfig.debug = AppConfig.testMode;
        super.onCreate();

        CommonConfig.enabled = false;

        // Load settings
        loadSettings();

        AppInitializer.init(getApplicationContext());

        // Get app version code
        versionCode = SystemUtils.getAppVersionCode(this, getPackageName());

        // Do background tasks
        ThreadUtils.execute(new StartupTask(this));
        startService(new Intent(this, AutoUpdateService.class));
        // Runs after loadSettings so the restored sHasLocation and sFetchedFromLauncher flags
        // decide whether any lookup is needed.
        setupLauncherWeather();
    }
    
    
    /**
     * Tries the dxhome package with key "Weather", then dxlauncher with "Weather_elegant", and
     * stops at the first successful fetch. Every failure path ends in requestLocation. When a
     * location is already known, requestLocation is reached but does nothing.
     */
    private void setupLauncherWeather(){
        // Firstly fetch data from DXHome
        boolean notRetry = true;
        if (!WeatherContentManager.sHasLocation && !WeatherContentManager.sFetchedFromLauncher) {
            Context dxHomeContext = null;
            try {
                if (SystemUtils.isPackageInstalled(instance, "com.daldato.dxhome")) {
                    dxHomeContext = instance.createPackageContext(
                            "com.daldato.dxhome",
                            Context.CONTEXT_IGNORE_SECURITY);
                }
                // dxHomeContext stays null when the package is not installed, which skips that
                // fetch.
                if (dxHomeContext != null) {                
                    boolean success = WeatherUtils.fetchDataFromLauncher(dxHomeContext, instance,
                            "Weather");
                    if (success) {
                        WeatherContentManager.sHasLocation = true;
                        // Fetch weather data successfully. Set this flag true
                        WeatherUtils.setHasLocation(instance, true);
                        loadSettings();
                        // Cleared only on a successful dxhome fetch, which skips the dxlauncher
                        // attempt.
                        notRetry = false;
                    }
                }
                
                if(notRetry){
                    // If fetch from DXHome fails, fetch from launcher again.
                    if (SystemUtils.isPackageInstalled(instance, "com.daldato.dxlauncher")) {
                        dxHomeContext = instance.createPackageContext(
                                "com.daldato.dxlauncher",
                                Context.CONTEXT_IGNORE_SECURITY);
                    }
                    if (dxHomeContext != null) {
                        // Fetch weather data again.
                        boolean success = WeatherUtils.fetchDataFromLauncher(dxHomeContext, instance,
                                "Weather_elegant");
                        if (success) {
                            WeatherContentManager.sHasLocation = true;
                            // Fetch weather data successfully. Set this flag true
                            WeatherUtils.setHasLocation(instance, true);
                            // Re-reading settings picks up the location and cache values the fetch
                            // just saved.
                            loadSettings();
                        }else{
                            requestLocation();
                        }
                    }else{
                        requestLocation();
                    }
                }else{
                    requestLocation();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(LOG_TAG, "fetch data from launcher fail!!");
                requestLocation();
            }
        }else{
            requestLocation();
        }
    }
    

    /**
     * Rebuilds the static cache from resources and stored preferences. The condition list is
     * replaced only when the array is non-empty. Location fields, last update time and cached
     * weather load only when a location is stored.
     */
    public void loadSettings() {
        String[] conditions = getResources().getStringArray(R.array.weather_condition);
        if(conditions != null && conditions.length > 0){
            WeatherContentManager.sWeatherConditions.clear();
            for(int i = 0; i < conditions.length; ++i){
                WeatherContentManager.sWeatherConditions.add(conditions[i]);
            }
        }
        // Both flags are overwritten from storage on every call, discarding any in-memory value.
        WeatherContentManager.sHasLocation = WeatherUtils.hasLocation(WeatherApplication.getInstance());
        WeatherContentManager.sFetchedFromLauncher = WeatherUtils.isFetchDataFromLauncher(
                WeatherApplication.getInstance());
        if (WeatherContentManager.sHasLocation) {
            WeatherContentManager.latitude = WeatherUtils.getLocationLatitude(WeatherApplication.instance);
            WeatherContentManager.longitude = WeatherUtils.getLocationLongitude(WeatherApplication.instance);
            WeatherContentManager.sLocationCity = WeatherUtils.getLocationCity();
            WeatherContentManager.sCurrentCity = WeatherUtils.getCurrentCity();
            
            // The last update time is looked up per city, so it must come after sCurrentCity is
            // set.
            WeatherContentManager.sLastUpdateTime = WeatherContentManager.getLastUpdateTime(
                    WeatherApplication.instance, WeatherContentManager.sCurrentCity);
            
            WeatherUtils.loadCityWeatherCache();
        }
    }

    /**
     * Cancels both messages and calls b() and b(listener) on the client when d() is true, then
     * clears handler. onCityLocated and requestLocation use handler without a null check, so they
     * must not run after this.
     */
    @Override
    public void onTerminate() {
        
        // Remove all message in the UI Handler                    
        handler.removeMessages(1);
        handler.removeMessages(2);
        
        //Stop the location
        if (locationClient != null && locationClient.d()) {
            locationClient.b();
            locationClient.b(locationListener);
        }
        handler = null;
        super.onTerminate();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static WeatherApplication getInstance() {
        return instance;
    }
    
    /**
     * Does nothing once a location is known. Otherwise it refreshes all widgets, starts the client
     * with a(), and hands control to MessageHandler through message 1.
     */
    private void requestLocation() {
        if (!WeatherContentManager.sHasLocation) {
            DXWidgetClientService.updateWidgetHeavily();
            WeatherWidgetProvider.updateAllWidgets();
            
            // The client is created lazily and reused, so the listener is registered only once
            // however often this runs.
            if (locationClient == null) {
                locationClient = new LocationClient(getInstance());
                locationClient.a(locationListener);
            }

            // Start the location
            locationClient.a();

            // Poll until the location client has started
            handler.sendEmptyMessage(1);
        }
    }

}
