/*
 * Runnable that stores a map of city keys to weather strings through WeatherContentManager, one
 * entry at a time, on whatever thread executes it.
 */
package com.daldato.weather.cache;

import android.content.Context;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class CacheWriter implements Runnable {

    final HashMap entries;
    final Context context;

    CacheWriter(HashMap entries, Context context) {
        this.entries = entries;
        this.context = context;
    }

    @Override
    public void run() {
        Iterator i = entries.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            // Each entry reads the clock again, so later keys in the loop can carry slightly later
            // timestamps; the update time is stamped before the weather string is saved.
            WeatherContentManager.setLastUpdateTime(context, ((String) entry.getKey()),
                    Calendar.getInstance().getTimeInMillis());
            WeatherContentManager.saveWeatherToPrefs(context, ((String) entry.getKey()), ((String) entry.getValue()));
        }
    }
}
