/*
 * Draws the launcher widget and keeps it current. Each redraw creates a fresh RemoteViews in the
 * shared static views field. It fills in the clock digits, the date line and CalendarInfo text,
 * then the cached weather for WeatherContentManager.sCurrentCity or placeholders. It binds a click
 * PendingIntent for every interactive view and pushes the result to one IDXWidgetService host.
 * updateWidgetHeavily and refreshAllWidgets loop over the hosts held by the running service
 * instance. TimeChangeReceiver, registered in onCreate, triggers redraws on clock and time-zone
 * broadcasts.
 */
package com.daldato.weather.dxwidget;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.daldato.launcher2.dxwidget.WidgetClientService;
import com.daldato.launcher2.dxwidget.IDXWidgetService;
import com.daldato.weather.R;
import com.daldato.weather.WeatherApplication;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.config.AppConfig;
import com.daldato.weather.model.WeatherInfo;
import com.daldato.weather.stat.StatReporter;
import com.daldato.weather.util.CalendarInfo;
import com.daldato.weather.util.SystemUtils;
import com.daldato.weather.util.WeatherUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * Updates the clock and weather views of the launcher widget.
 */
public class DXWidgetClientService extends WidgetClientService {
    /**
     * Target passed to updateComponentWidget: package com.daldato.weather with a provider class
     * named from the launcher's dxwidget package.
     */
    private final static ComponentName widgetComponent = new ComponentName("com.daldato.weather",
            "com.daldato.launcher2.dxwidget.DXWidgetProvider");

    /**
     * Replaced by a new RemoteViews at the start of each updateWidget or updateWidgetPartial call.
     * updateClock, bindClickIntents and the weather code all write into it, so they must run after
     * it is created.
     */
    private static RemoteViews views;

    /**
     * Index order is minutes first, ones before tens; updateClock maps indices 1, 0, 3, 2 onto the
     * minute-tens, minute-units, hour-tens and hour-units views.
     */
    private static int[] clockDigits;

    /**
     * Zero-padded month and day with literal characters and a trailing slash; for example, March 5
     * formats as 03月05日/, and updateClock appends the weekday name after it.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日/");

    /**
     * Set in the constructor. The static update methods reach widgetHosts through it and do
     * nothing while it is null, and ClickReceiver uses null to decide whether to start the
     * service.
     */
    static DXWidgetClientService instance = null;
    /**
     * Lets onDestroy unregister timeReceiver only when it was registered, because unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private static boolean registered = false;

    public DXWidgetClientService() {
        super();
        instance = this;
    }

    /**
     * Created with each service instance and registered on the application context in onCreate.
     */
    private BroadcastReceiver timeReceiver = new TimeChangeReceiver(this);

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // TIME_TICK arrives once a minute and reaches only receivers registered in code, so the
        // filter is registered here at runtime.
        filter.addAction("android.intent.action.TIME_TICK");
        // Registered on the application context, so onDestroy unregisters it on that same context.
        WeatherApplication.getInstance().registerReceiver(timeReceiver, filter);
        registered = true;
    }

    public static DXWidgetClientService getInstance() {
        return instance;
    }

    @Override
    public void onWidgetCreated(Intent intent, IDXWidgetService widgetHost) {
    }

    @Override
    public void onWidgetDeleted(Intent intent, IDXWidgetService widgetHost) {
        // Removing the widget stops statistics reporting; onWidgetEnabled starts it again with the
        // service as context.
        StatReporter.stop();
    }

    @Override
    public void onWidgetEnabled(Intent intent, IDXWidgetService widgetHost) {
        StatReporter.start(DXWidgetClientService.this);
    }

    @Override
    public void onWidgetDisabled(Intent intent, IDXWidgetService widgetHost) {

    }

    @Override
    public void onDestroy() {
        if (registered) {
            WeatherApplication.getInstance().unregisterReceiver(timeReceiver);
            registered = false;
        }
        super.onDestroy();
    }


    @Override
    public void onWidgetUpdate(Intent intent, IDXWidgetService widgetHost) {
        // Every host update does a full redraw of all known hosts, not only the host passed in
        // this call.
        updateWidgetHeavily();
    }

    /**
     * Full redraw for one host: clock and date, then weather or placeholders, then click bindings,
     * then the push to the host. A null host still rebuilds views but sends nothing.
     */
    public static void updateWidget(Context context, IDXWidgetService host) {
        views = createRemoteViews(context);

        Time now = new Time();
        now.setToNow();
        updateClock(now);

        WeatherInfo weatherInfo = WeatherContentManager.getCachedWeather(WeatherContentManager.sCurrentCity);
        // Real weather is shown only when both the city key and its cached entry are non-null.
        if (WeatherContentManager.sCurrentCity != null && weatherInfo != null) {
            // Converts the cached weatherId into the drawable resource for the icon through
            // getWeatherBwId.
            int weatherId = WeatherUtils.getWeatherBwId(context, weatherInfo.weatherId);
            views.setImageViewResource(R.id.weather_icon, weatherId);
            String result = buildTemperatureText(context, weatherInfo.tMin, weatherInfo.tMax);
            views.setTextViewText(R.id.weather_temperature, result);

            String cityText = weatherInfo.cityName;
            views.setTextViewText(R.id.location, cityText);

            // With weather present, the status line is hidden.
            views.setViewVisibility(R.id.last_update_time_text, View.GONE);
        } else {
            // Resource id 0 clears the icon.
            views.setImageViewResource(R.id.weather_icon, 0);

            // When there is no data, the status line depends on the state. Online with a location,
            // it shows the updating text. Offline, it is made visible with its layout text. Online
            // without a location, it is left as laid out.
            if (SystemUtils.isNetworkConnected()) {
                if (WeatherContentManager.sHasLocation) {
                    views.setViewVisibility(R.id.last_update_time_text, View.VISIBLE);
                    views.setTextViewText(R.id.last_update_time_text, WeatherApplication.getInstance()
                            .getText(R.string.updating));

                }
            } else {
                views.setViewVisibility(R.id.last_update_time_text, View.VISIBLE);
            }
            views.setTextViewText(R.id.weather_temperature,
                    context.getResources().getString(R.string.default_temperature));
            // Falls back to the bare city key, which may itself be null.
            views.setTextViewText(R.id.location, WeatherContentManager.sCurrentCity);
        }

        // Applied last, so a failed location always replaces any city name set above.
        if (!WeatherContentManager.sHasLocation) {
            views.setTextViewText(R.id.location, context.getResources()
                    .getString(R.string.addon_weather_locate_failed));
        }
        bindClickIntents(context);
        // A RemoteException from the host is swallowed, so that host simply misses this update.
        if (host != null) {
            // update the widget
            try {
                host.updateComponentWidget(widgetComponent, views);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Same as updateWidget, with one difference in the no-weather case when online with a
     * location. There the status line is made INVISIBLE, keeping its space, instead of showing the
     * updating text.
     */
    public static void updateWidgetPartial(Context context, IDXWidgetService host) {
        views = createRemoteViews(context);

        Time now = new Time();
        now.setToNow();
        updateClock(now);

        WeatherInfo weatherInfo = WeatherContentManager.getCachedWeather(WeatherContentManager.sCurrentCity);
        if (WeatherContentManager.sCurrentCity != null && weatherInfo != null) {
            int weatherId = WeatherUtils.getWeatherBwId(context, weatherInfo.weatherId);
            views.setImageViewResource(R.id.weather_icon, weatherId);
            String result = buildTemperatureText(context, weatherInfo.tMin, weatherInfo.tMax);
            views.setTextViewText(R.id.weather_temperature, result);

            String cityText = weatherInfo.cityName;
            views.setTextViewText(R.id.location, cityText);

            views.setViewVisibility(R.id.last_update_time_text, View.GONE);
        } else {
            views.setImageViewResource(R.id.weather_icon, 0);

            if (SystemUtils.isNetworkConnected()) {
                if (WeatherContentManager.sHasLocation) {
                    views.setViewVisibility(R.id.last_update_time_text, View.INVISIBLE);
                }
            } else {
                views.setViewVisibility(R.id.last_update_time_text, View.VISIBLE);
            }
            views.setTextViewText(R.id.weather_temperature,
                    context.getResources().getString(R.string.default_temperature));
            views.setTextViewText(R.id.location, WeatherContentManager.sCurrentCity);
        }

        if (!WeatherContentManager.sHasLocation) {
            views.setTextViewText(R.id.location, context.getResources()
                    .getString(R.string.addon_weather_locate_failed));
        }
        bindClickIntents(context);
        if (host != null) {
            // update the widget
            try {
                host.updateComponentWidget(widgetComponent, views);
            } catch (RemoteException e) {
            }
        }
    }


    /**
     * Convenience method to build a click {@link PendingIntent}.
     */
    private static PendingIntent buildClickIntent(Context context, int viewId) {
        // Explicit broadcast to ClickReceiver; the view id travels in the data URI.
        Intent intent = new Intent();

        intent.setClass(context, ClickReceiver.class);

        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // PendingIntent treats intents that differ only in extras as equal. Putting the id in the
        // data as custom:<id> keeps each view's intent distinct even though every view uses
        // request code 0.
        intent.setData(Uri.parse("custom:" + viewId));

        // With flags 0, an existing matching PendingIntent is returned unchanged rather than
        // replaced.
        return PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
    }


    /**
     * Binds the same 19 view ids that ClickReceiver dispatches on. A view left out here ignores
     * taps, and a view added here needs a matching case in ClickReceiver.
     */
    private static void bindClickIntents(Context context) {
        views.setOnClickPendingIntent(R.id.refresh,
                buildClickIntent(context, R.id.refresh));
        views.setOnClickPendingIntent(R.id.weather_temperature,
                buildClickIntent(context, R.id.weather_temperature));
        views.setOnClickPendingIntent(R.id.refresh_area,
                buildClickIntent(context, R.id.refresh_area));
        views.setOnClickPendingIntent(R.id.location,
                buildClickIntent(context, R.id.location));
        views.setOnClickPendingIntent(R.id.changecity,
                buildClickIntent(context, R.id.changecity));
        views.setOnClickPendingIntent(R.id.weather_icon,
                buildClickIntent(context, R.id.weather_icon));
        views.setOnClickPendingIntent(R.id.big,
                buildClickIntent(context, R.id.big));

        views.setOnClickPendingIntent(R.id.clock,
                buildClickIntent(context, R.id.clock));
        views.setOnClickPendingIntent(R.id.clock_min_tens,
                buildClickIntent(context, R.id.clock_min_tens));
        views.setOnClickPendingIntent(R.id.clock_min_units,
                buildClickIntent(context, R.id.clock_min_units));
        views.setOnClickPendingIntent(R.id.clock_hour_tens,
                buildClickIntent(context, R.id.clock_hour_tens));
        views.setOnClickPendingIntent(R.id.clock_hour_units,
                buildClickIntent(context, R.id.clock_hour_units));
        views.setOnClickPendingIntent(R.id.am_pm,
                buildClickIntent(context, R.id.am_pm));
        views.setOnClickPendingIntent(R.id.clock_colon,
                buildClickIntent(context, R.id.clock_colon));

        views.setOnClickPendingIntent(R.id.date_weekday,
                buildClickIntent(context, R.id.date_weekday));
        views.setOnClickPendingIntent(R.id.date_year,
                buildClickIntent(context, R.id.date_year));
        views.setOnClickPendingIntent(R.id.today_area,
                buildClickIntent(context, R.id.today_area));
        views.setOnClickPendingIntent(R.id.city_area,
                buildClickIntent(context, R.id.city_area));
        views.setOnClickPendingIntent(R.id.last_update_time_text,
                buildClickIntent(context, R.id.last_update_time_text));
    }

    /**
     * @param low  low temperature
     * @param high high temperature
     * @return Text to display
     */
    private static String buildTemperatureText(Context context, String low, String high) {
        // Only the text "null" is replaced with the placeholder; an actual null reference is
        // appended by StringBuilder as the text "null".
        if ("null".equals(low)) {
            low = context.getResources().getString(R.string.temperature_placeholder);
        }

        if ("null".equals(high)) {
            high = context.getResources().getString(R.string.temperature_placeholder);
        }
        // Output order is low, unit suffix, separator, high, unit suffix; with suffix S and
        // separator D, "3" and "12" become 3SD12S.
        StringBuilder builder = new StringBuilder();
        builder.append(low);
        builder.append(context.getResources().getString(R.string.addon_weather_temperature_fmt2));
        builder.append(context.getResources().getString(R.string.center_line));
        builder.append(high);
        builder.append(context.getResources().getString(R.string.addon_weather_temperature_fmt2));
        return builder.toString();
    }

    public static RemoteViews createRemoteViews(Context context) {
        // Each call returns a fresh RemoteViews for layout widget_ics, so nothing from the
        // previous redraw carries over.
        return new RemoteViews(context.getPackageName(), R.layout.widget_ics);
    }

    private static void updateClock(Time now) {
        computeClockDigits(now);
        // When views is null, only the digits are computed and nothing is drawn.
        if (views != null) {
            views.setImageViewResource(R.id.clock_min_tens,
                (getDrawableId(WeatherApplication.getInstance(), "weather_clock_time" + clockDigits[1])));
            views.setImageViewResource(R.id.clock_min_units,
                (getDrawableId(WeatherApplication.getInstance(), "weather_clock_time" + clockDigits[0])));
            views.setImageViewResource(R.id.clock_hour_tens,
                (getDrawableId(WeatherApplication.getInstance(), "weather_clock_time" + clockDigits[3])));
            views.setImageViewResource(R.id.clock_hour_units,
                (getDrawableId(WeatherApplication.getInstance(), "weather_clock_time" + clockDigits[2])));

            // now.weekDay runs from 0 for Sunday to 6 and indexes week_text, so that array needs
            // seven entries in that order. The month and day come from new Date() rather than from
            // now.
            String dateText = dateFormat.format(new Date()) + WeatherApplication.getInstance().getResources().getStringArray(R.array.week_text)[now.weekDay];
            views.setTextViewText(R.id.date_year, dateText);

            CalendarInfo calendar = new CalendarInfo(WeatherApplication.getInstance(), new Date());
            String calendarText = calendar.getCalendarText();
            views.setTextViewText(R.id.date_weekday, calendarText);

            if (!DateFormat.is24HourFormat(WeatherApplication.getInstance())) {
                // am_pm is 1 before noon and 0 from noon on, and 0 selects the PM image; for
                // example, hour 13 gives 0 and shows PM.
                int am_pm = now.hour < 12 ? 1 : 0;
                views.setViewVisibility(R.id.am_pm, View.VISIBLE);
                views.setImageViewResource(R.id.am_pm, am_pm == 0 ? R.drawable.weather_clock_sub_time_pm
                        : R.drawable.weather_clock_sub_time_am);

            } else {
                views.setViewVisibility(R.id.am_pm, View.GONE);
            }
        }
    }

    private static void computeClockDigits(Time time) {
        // A new array on each call, so updateClock always reads the digits for the current time.
        clockDigits = new int[4];
        clockDigits[0] = time.minute % 10; // minutes ones
        clockDigits[1] = time.minute / 10; // minutes tens

        if (DateFormat.is24HourFormat(WeatherApplication.getInstance())) {
            clockDigits[2] = time.hour % 10; // hours ones
            clockDigits[3] = time.hour / 10; // hours tens
        } else {
            // 12-hour conversion: hour 0 becomes 12, 13 becomes 1 and 12 stays 12. So 00:xx yields
            // hour digits 1 and 2, and 13:xx yields 0 and 1, with the tens image showing 0.
            int hours = time.hour;
            if (hours >= 12) {
                hours -= 12;
            }
            if (hours == 0) {
                hours += 12;
            }
            clockDigits[2] = hours % 10; // hours ones
            clockDigits[3] = hours / 10; // hours tens
        }
    }

    private static int getDrawableId(Context context, String name) {
        // Returns 0 when this package has no drawable with that name.
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

    /**
     * Full redraw of every host registered with the running service; does nothing while the
     * service has not been constructed or its host map is null.
     */
    public static void updateWidgetHeavily() {
        if (AppConfig.testMode) {
            Log.e("sss", "    DXWidgetClientService      updateWidgetHeavily                 mRegisterReceiver = " + registered);
        }
        if (instance != null && instance.widgetHosts != null) {
            Iterator iter = instance.widgetHosts.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                IDXWidgetService mWidgetHost = (IDXWidgetService) instance.widgetHosts
                        .get(key);
                // updateWidget rebuilds views for each host, so every host gets its own freshly
                // built RemoteViews.
                updateWidget(WeatherApplication.getInstance(), mWidgetHost);
            }
        }
    }

    /**
     * Redraws every host like updateWidgetHeavily, but through updateWidgetPartial.
     */
    public static void refreshAllWidgets() {
        if (instance != null && instance.widgetHosts != null) {
            Iterator iter = instance.widgetHosts.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                IDXWidgetService mWidgetHost = (IDXWidgetService) instance.widgetHosts
                        .get(key);
                updateWidgetPartial(WeatherApplication.getInstance(), mWidgetHost);
            }
        }
    }

}
