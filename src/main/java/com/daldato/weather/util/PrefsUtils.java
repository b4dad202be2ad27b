/*
 * Reads and writes single values in one SharedPreferences file named AppConfig.packageName +
 * "_preferences". The Context comes from WeatherApplication.getInstance(), so callers need not
 * pass one. Each put opens an editor and calls commit(), which writes to disk before returning. It
 * should therefore not be called on the main thread for frequent writes, and the success flag it
 * returns is dropped.
 */
package com.daldato.weather.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldato.weather.WeatherApplication;
import com.daldato.weather.config.AppConfig;

public class PrefsUtils {
    private static final String PREFS_NAME = AppConfig.packageName + "_preferences";
    public static void putString(String key, String value) {
        Context c = WeatherApplication.getInstance();
        SharedPreferences p = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Each put commits by itself, so writing several keys means several separate disk writes.
        p.edit().putString(key, value).commit();
    }
    
    public static String getString(String key, String defValue) {
        Context c = WeatherApplication.getInstance();
        SharedPreferences p = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // defValue is returned when the key is absent. A key stored with a different type makes
        // SharedPreferences throw ClassCastException.
        return p.getString(key, defValue);
    }      
    
    public static void putBoolean(String key, boolean value) {
        Context c = WeatherApplication.getInstance();
        SharedPreferences p = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        p.edit().putBoolean(key, value).commit();
    }
    
    /**
     * Despite its name, value is only the default returned when the key is missing.
     */
    public static boolean getBoolean(String key, boolean value) {
        Context c = WeatherApplication.getInstance();
        SharedPreferences p = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return p.getBoolean(key, value);
    }      
    
    public static void putInt(String key, int value) {
        Context c = WeatherApplication.getInstance();
        SharedPreferences p = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        p.edit().putInt(key, value).commit();
    }
    
    public static int getInt(String key, int value) {
        Context c = WeatherApplication.getInstance();
        SharedPreferences p = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return p.getInt(key, value);
    }      
    
    public static void putLong(String key, long value) {
        Context c = WeatherApplication.getInstance();
        SharedPreferences p = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        p.edit().putLong(key, value).commit();
    }
    
    public static long getLong(String key, long value) {
        Context c = WeatherApplication.getInstance();
        SharedPreferences p = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return p.getLong(key, value);
    }          
       
}
