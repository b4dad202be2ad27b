/*
 * Draws and drives the home-screen weather and clock widget. Each redraw builds a fresh
 * RemoteViews into the static views field, then fills it in order: clock digits, date and lunar
 * date, then cached weather for WeatherContentManager.sCurrentCity or placeholders. It then adds
 * one click PendingIntent per view and pushes the result to one widget id. Taps return to
 * onReceive as broadcasts tagged CATEGORY_ALTERNATIVE with a custom:<viewId> data URI. The id
 * selects the action: open the alarm clock, change city, open the main screen, or fetch weather.
 * Static helpers let receivers, services and callbacks redraw every placed widget.
 */
package com.daldato.weather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.daldato.weather.R;
import com.daldato.weather.WeatherApplication;
import com.daldato.weather.config.AppConfig;
import com.daldato.weather.activity.ChangeCityActivity;
import com.daldato.weather.activity.MainActivity;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.dxwidget.DXWidgetClientService;
import com.daldato.weather.model.WeatherInfo;
import com.daldato.weather.stat.StatReporter;
import com.daldato.weather.util.CalendarInfo;
import com.daldato.weather.util.ThreadUtils;
import com.daldato.weather.util.ToastUtils;
import com.daldato.weather.util.SystemUtils;
import com.daldato.weather.util.WeatherUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherWidgetProvider extends AppWidgetProvider {

    /**
     * Holds the last computed clock digits, least significant first: [0] minute units, [1] minute
     * tens, [2] hour units, [3] hour tens. It is replaced on every computeClockDigits call.
     */
    private static int[] clockDigits;
    /**
     * Holds the RemoteViews filled by the current redraw. updateClock and bindClickListeners write
     * into it, so they only act correctly after buildRemoteViews has replaced it in the same
     * update call.
     */
    private static RemoteViews views;
    /**
     * Formats month and day followed by a slash; updateClock appends the weekday name after it.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日/");
    /**
     * Set once registerTimeReceiver has registered timeReceiver, so later calls do nothing;
     * nothing in this class resets it.
     */
    private static boolean receiverRegistered = false;

    /**
     * Set by the constructor and again by onUpdate to the latest provider object.
     */
    static WeatherWidgetProvider instance = null;

    /**
     * Registered on the application context by registerTimeReceiver for the tick, time, time-zone,
     * connectivity, city-change and has-location actions.
     */
    static BroadcastReceiver timeReceiver = new ClockTickReceiver();

    /**
     * Layout ids are copied into constants so onReceive can switch on them; bindClickListeners
     * sends each one back as the number in its click intent's data URI.
     */
    protected static final int R_id_weather_icon = R.id.weather_icon;

    protected static final int R_id_city = R.id.location;
    protected static final int R_id_changecity = R.id.changecity;
    protected static final int R_id_temperature = R.id.weather_temperature;
    protected static final int R_id_refresh = R.id.refresh;

    protected static final int R_id_big = R.id.big;

    protected static final int R_id_today = R.id.date_year;
    protected static final int R_id_date = R.id.date_weekday;
    protected static final int R_id_alarm = R.id.am_pm;

    protected static final int R_id_hour_ten = R.id.clock_hour_tens;
    protected static final int R_id_hour = R.id.clock_hour_units;
    protected static final int R_id_minute_ten = R.id.clock_min_tens;
    protected static final int R_id_minute = R.id.clock_min_units;

    protected static final int R_id_city_area = R.id.city_area;
    protected static final int R_id_today_area = R.id.today_area;
    protected static final int R_id_refresh_area = R.id.refresh_area;
    protected static final int R_id_clock = R.id.clock;
    protected static final int R_id_clock_colon = R.id.clock_colon;

    /**
     * The last-update text view also serves as the loading hint that the update methods show or
     * hide.
     */
    protected static final int R_id_loading = R.id.last_update_time_text;

    public WeatherWidgetProvider() {
        super();
        instance = this;
    }

    /**
     * Taps are handled here; every other broadcast goes to AppWidgetProvider, which passes update,
     * enabled and disabled events to the methods below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
            Uri data = intent.getData();
            // buildClickIntent sets the data to custom:<viewId>, so custom:1 parses to 1. An
            // intent in this category with no data, or with a non-numeric part, throws here.
            int buttonId = Integer.parseInt(data.getSchemeSpecificPart());
            switch (buttonId) {
                // Id 1 is the value AutoUpdateService passes to buildClickIntent, and it redraws
                // both widget kinds.
                case 1:
                    updateAllWidgets();
                    DXWidgetClientService.updateWidgetHeavily();
                    break;

                // Any part of the clock opens the alarm clock when WeatherUtils finds one. The tap
                // is still counted if the intent is null or the launch fails.
                case R_id_clock:
                case R_id_hour_ten:
                case R_id_hour:
                case R_id_clock_colon:
                case R_id_minute_ten:
                case R_id_minute:
                case R_id_alarm: {
                    Intent alarmIntent = WeatherUtils.createAlarmClockIntent(context);
                    if (alarmIntent != null) {
                        // NEW_TASK is needed because the launch comes from a broadcast context,
                        // not an activity.
                        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(alarmIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    reportClick();
                    break;
                }

                case R_id_city:
                case R_id_changecity:
                case R_id_city_area: {
                    Intent i = new Intent(context, ChangeCityActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("fromWidget", true);
                    try {
                        context.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reportClick();
                    break;
                }

                // Icon, large area and loading hint open the main screen. The launch uses the
                // application context, which is why NEW_TASK is set.
                case R_id_weather_icon:
                case R_id_big:
                case R_id_loading: {
                    Intent intent2 = new Intent(WeatherApplication.getInstance(),
                            MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WeatherApplication.getInstance().startActivity(intent2);
                    reportClick();
                    break;
                }

                // Same target as the weather area, but with the extra current set to 0.
                case R_id_today:
                case R_id_date:
                case R_id_today_area: {
                    Intent i = new Intent(WeatherApplication.getInstance(),
                            MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("current", 0);
                    WeatherApplication.getInstance().startActivity(i);
                    reportClick();
                    break;
                }
                // A fetch happens only when connected, and the tap is counted either way. The
                // result toast and the redraw come from ProviderCityCallback.
                case R_id_refresh:
                case R_id_refresh_area:
                case R_id_temperature: {
                    if (SystemUtils.isNetworkConnected()) {
                        ToastUtils.showToast(WeatherApplication.getInstance(), R.string.weather_refresh,
                                Toast.LENGTH_SHORT);
                        WeatherContentManager.refreshWeather(new ProviderCityCallback(WeatherWidgetProvider.this), true);
                    } else {
                        ToastUtils.showToast(WeatherApplication.getInstance(),
                                R.string.weather_refresh_no_network_hint, Toast.LENGTH_SHORT);
                    }
                    reportClick();
                    break;
                }
                default:
                    break;
            }

        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Counts a widget tap by handing a StatReportTask to ThreadUtils.execute instead of reporting
     * inside onReceive.
     */
    private void reportClick() {
        ThreadUtils.execute(new StatReportTask(this));
    }

    /**
     * Called when the first widget of this provider is placed; starts statistics reporting.
     */
    @Override
    public void onEnabled(Context context) {
        StatReporter.start(context);
    }

    /**
     * Called when the last widget is removed; stops statistics reporting.
     */
    @Override
    public void onDisabled(Context context) {
        StatReporter.stop();
    }

    /**
     * Redraws each id the system asks for with the application context, and records this object as
     * the current instance.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        instance = this;
        for (int i = 0; i < appWidgetIds.length; i++) {
            updateWidget(context.getApplicationContext(), appWidgetManager, appWidgetIds[i]);
        }
    }

    /**
     * Redraws one widget, and the order matters because views is a shared field. buildRemoteViews
     * replaces it, the clock and weather steps write into it, and bindClickListeners attaches
     * taps. Only then is it pushed to mobileWidgetId.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int mobileWidgetId) {

        views = buildRemoteViews(context);

        // Calculate the time
        Time now = new Time();
        now.setToNow();
        updateClock(now);

        WeatherInfo weatherInfo = WeatherContentManager.getCachedWeather(
                WeatherContentManager.sCurrentCity);

        // Weather is shown only when a current city is set and the cache holds data for it.
        if (WeatherContentManager.sCurrentCity != null && weatherInfo != null) {
            views.setImageViewResource(R_id_weather_icon,
                    WeatherUtils.getWeatherBwId(context, weatherInfo.weatherId));
            // Cached tMin 3 and tMax 12 yield 3, degree, slash, 12, degree, using the degree and
            // slash strings from resources.
            String temperature = formatTemperatureRange(context, weatherInfo.tMin, weatherInfo.tMax);

            views.setTextViewText(R_id_temperature, temperature);

            String city = weatherInfo.cityName;
            views.setTextViewText(R_id_city, city);

            // Hide loading hint
            views.setViewVisibility(R_id_loading, View.GONE);

        } else {
            // Resource id 0 clears the icon.
            views.setImageViewResource(R_id_weather_icon, 0);

            // With a network and a known location, the hint shows the loading text. With a network
            // but no location, the hint is left as it was. With no network, it is made visible
            // with its text unchanged.
            if (SystemUtils.isNetworkConnected()) {
                if (WeatherContentManager.sHasLocation) {
                    views.setViewVisibility(R_id_loading, View.VISIBLE);
                    views.setTextViewText(R_id_loading,
                            WeatherApplication.getInstance().getText(R.string.loading));
                }
            } else {
                views.setViewVisibility(R_id_loading, View.VISIBLE);
            }

            String temperature = context.getResources().getString(R.string.weather_temperature_unknown);
            views.setTextViewText(R_id_temperature, temperature);
            // When nothing is cached, the city slot falls back to the raw current-city value.
            views.setTextViewText(R_id_city, WeatherContentManager.sCurrentCity);
        }

        // Without a location, the city slot shows the refresh-failed hint, overriding both
        // branches above.
        if (!WeatherContentManager.sHasLocation) {
            views.setTextViewText(R_id_city, context.getResources().getString(R.string.weather_refresh_fail_hint));
        }

        bindClickListeners(context);
        appWidgetManager.updateAppWidget(mobileWidgetId, views);
    }

    /**
     * Same redraw as updateWidget except for the loading hint. With a network and a location the
     * hint is made invisible instead of showing loading text, so a city switch never shows a
     * loading message.
     */
    public static void updateWidgetCity(Context context, AppWidgetManager appWidgetManager,
            int mobileWidgetId) {
        views = buildRemoteViews(context);

        // Calculate the time
        Time now = new Time();
        now.setToNow();
        updateClock(now);

        WeatherInfo weatherInfo = WeatherContentManager.getCachedWeather(
                WeatherContentManager.sCurrentCity);

        if (WeatherContentManager.sCurrentCity != null && weatherInfo != null) {
            views.setImageViewResource(R_id_weather_icon,
                    WeatherUtils.getWeatherBwId(context, weatherInfo.weatherId));
            String temperature = formatTemperatureRange(context, weatherInfo.tMin, weatherInfo.tMax);

            views.setTextViewText(R_id_temperature, temperature);

            String city = weatherInfo.cityName;
            views.setTextViewText(R_id_city, city);

            // Hide loading hint
            views.setViewVisibility(R_id_loading, View.GONE);

        } else {
            views.setImageViewResource(R_id_weather_icon, 0);

            if (SystemUtils.isNetworkConnected()) {
                if (WeatherContentManager.sHasLocation) {
                    views.setViewVisibility(R_id_loading, View.INVISIBLE);
                }
            } else {
                views.setViewVisibility(R_id_loading, View.VISIBLE);
            }

            String temperature = context.getResources().getString(R.string.weather_temperature_unknown);
            views.setTextViewText(R_id_temperature, temperature);
            views.setTextViewText(R_id_city, WeatherContentManager.sCurrentCity);
        }

        if (!WeatherContentManager.sHasLocation) {
            views.setTextViewText(R_id_city, context.getResources().getString(R.string.weather_refresh_fail_hint));
        }

        bindClickListeners(context);
        appWidgetManager.updateAppWidget(mobileWidgetId, views);
    }

    /**
     * Registers timeReceiver at most once per process, on the application context;
     * AutoUpdateService.onCreate calls it.
     */
    public static void registerTimeReceiver() {

        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.daldato.weather.ACTION.CHANGE_CITY");
            filter.addAction("com.daldato.weather.HAS_LOCATION_ACTION");
            WeatherApplication.getInstance().registerReceiver(timeReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Gives each tappable view its own PendingIntent carrying that view's id. It writes into the
     * shared views, so it must run after buildRemoteViews.
     */
    private static void bindClickListeners(Context context) {
        views.setOnClickPendingIntent(R_id_temperature,
                buildClickIntent(context, R_id_temperature));
        views.setOnClickPendingIntent(R_id_city,
                buildClickIntent(context, R_id_city));
        views.setOnClickPendingIntent(R_id_refresh,
                buildClickIntent(context, R_id_refresh));
        views.setOnClickPendingIntent(R_id_changecity,
                buildClickIntent(context, R_id_changecity));
        views.setOnClickPendingIntent(R_id_weather_icon, buildClickIntent(
                        context, R_id_weather_icon));
        views.setOnClickPendingIntent(R_id_big, buildClickIntent(
                        context, R_id_big));
        views.setOnClickPendingIntent(R_id_today, buildClickIntent(
                        context, R_id_today));
        views.setOnClickPendingIntent(R_id_alarm, buildClickIntent(
                        context, R_id_alarm));
        views.setOnClickPendingIntent(R_id_hour,
                buildClickIntent(context, R_id_hour));
        views.setOnClickPendingIntent(R_id_minute,
                buildClickIntent(context, R_id_minute));
        views.setOnClickPendingIntent(R_id_minute_ten,
                buildClickIntent(context, R_id_minute_ten));
        views.setOnClickPendingIntent(R_id_hour_ten,
                buildClickIntent(context, R_id_hour_ten));
        views.setOnClickPendingIntent(R_id_date,
                buildClickIntent(context, R_id_date));
        views.setOnClickPendingIntent(R_id_city_area,
                buildClickIntent(context, R_id_city_area));
        views.setOnClickPendingIntent(R_id_today_area,
                buildClickIntent(context, R_id_today_area));
        views.setOnClickPendingIntent(R_id_refresh_area,
                buildClickIntent(context, R_id_refresh_area));
        views.setOnClickPendingIntent(R_id_clock,
                buildClickIntent(context, R_id_clock));
        views.setOnClickPendingIntent(R_id_clock_colon,
                buildClickIntent(context, R_id_clock_colon));
        views.setOnClickPendingIntent(R_id_loading,
                buildClickIntent(context, R_id_loading));
    }

    /**
     * PendingIntent matching compares data URIs, so custom:<viewId> keeps a distinct PendingIntent
     * per view even though every call uses request code 0. With flags 0, an existing matching
     * PendingIntent is reused as is.
     */
    public static PendingIntent buildClickIntent(Context context, int viewId) {
        Intent clickIntent = new Intent();
        clickIntent.setClass(context, WeatherWidgetProvider.class);
        clickIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        clickIntent.setData(Uri.parse("custom:" + viewId));
        return PendingIntent.getBroadcast(context, 0, clickIntent, 0);
    }

    /**
     * Joins low then high as text. With low given as the text null and high 12, the result is the
     * placeholder, degree, slash, 12, degree.
     */
    private static String formatTemperatureRange(Context context, String lowerTemperature,
            String higherTemperature) {
        String temp1 = lowerTemperature;
        String temp2 = higherTemperature;
        // Show a placeholder for values given as the text "null"
        if ("null".equals(lowerTemperature)) {
            temp1 = context.getResources().getString(R.string.weather_temperature_unknown_m);
        }
        if ("null".equals(higherTemperature)) {
            temp2 = context.getResources().getString(R.string.weather_temperature_unknown_m);
        }

        return (temp1 + context.getResources().getString(R.string.degree)
                + context.getResources().getString(R.string.slash) + temp2
                + context.getResources().getString(R.string.degree));
    }

    /**
     * Returns a fresh RemoteViews for widget_layout. Every redraw starts from it, so nothing set
     * by an earlier redraw carries over.
     */
    public static RemoteViews buildRemoteViews(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout);
    }

    /**
     * Writes the clock digits, date line, lunar date and AM/PM mark into views. If no RemoteViews
     * was built yet, the null check skips drawing, but the digits are still computed.
     */
    private static void updateClock(Time now) {
        computeClockDigits(now);

        if (views != null) {

            // Each digit maps to a drawable found by name, so minute units 7 loads
            // weather_clock_time7. Digits reach 0 to 9, so drawables for all ten must exist.
            views.setImageViewResource(R_id_hour_ten,
                    getDrawableId(WeatherApplication.getInstance(), "weather_clock_time" + clockDigits[3]));
            views.setImageViewResource(R_id_hour,
                    getDrawableId(WeatherApplication.getInstance(), "weather_clock_time" + clockDigits[2]));
            views.setImageViewResource(R_id_minute_ten,
                    getDrawableId(WeatherApplication.getInstance(), "weather_clock_time" + clockDigits[1]));
            views.setImageViewResource(R_id_minute,
                    getDrawableId(WeatherApplication.getInstance(), "weather_clock_time" + clockDigits[0]));

            // Time.weekDay runs 0 to 6 starting at Sunday, so the week array needs seven names in
            // that order.
            String date = dateFormat.format(new Date())
                    + WeatherApplication.getInstance().getResources().getStringArray(R.array.week)[now.weekDay];

            views.setTextViewText(R_id_today, date);

            String lunarDate = new CalendarInfo(WeatherApplication.getInstance(), new Date()).getLunarDate();
            views.setTextViewText(R_id_date, lunarDate);

            // In 24-hour mode the AM/PM mark is hidden. Otherwise hours 0 to 11 show am and hours
            // 12 to 23 show pm.
            if (DateFormat.is24HourFormat(WeatherApplication.getInstance())) {
                views.setViewVisibility(R_id_alarm, View.GONE);
            } else {
                int hours = now.hour;
                boolean isMorning = hours < 12;
                views.setViewVisibility(R_id_alarm,
                        View.VISIBLE);
                views.setImageViewResource(R_id_alarm,
                        isMorning ?
                                R.drawable.am : R.drawable.pm);
            }
        }
    }

    /**
     * Splits the time into four digits. At 13:47 in 12-hour mode the hour becomes 1, giving 7, 4,
     * 1, 0, and hour 0 becomes 12, giving hour digits 2 and 1. In 24-hour mode, 13:47 gives 7, 4,
     * 3, 1.
     */
    private static void computeClockDigits(Time now) {
            clockDigits = new int[4];
            clockDigits[0] = now.minute % 10;
            clockDigits[1] = now.minute / 10;
            boolean is_24 = DateFormat.is24HourFormat(WeatherApplication.getInstance());
            if (is_24) {
                clockDigits[2] = now.hour % 10;
                clockDigits[3] = now.hour / 10;
            } else {
                int hours = now.hour;
                hours = hours >= 12 ? hours - 12 : hours;
                hours = hours == 0 ? (hours + 12) : hours;
                clockDigits[2] = hours % 10;
                clockDigits[3] = hours / 10;
            }
    }

    /**
     * Looks up a drawable by name in this app's package; getIdentifier returns 0 when no such
     * resource exists.
     */
    private static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Redraws every placed instance of this provider through updateWidget; when none is placed,
     * nothing happens.
     */
    public static void updateAllWidgets() {
        if (AppConfig.testMode) {
            Log.e("sss", "    WeatherWidgetProvider      updateWidgetHeavily                 mRegisteReceiver = " + receiverRegistered);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(WeatherApplication.getInstance());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                WeatherApplication.getInstance(), WeatherWidgetProvider.class.getName()));
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            for (int n : appWidgetIds) {
                updateWidget(WeatherApplication.getInstance(), appWidgetManager, n);
            }
        }
    }

    /**
     * Same loop as updateAllWidgets, but through updateWidgetCity, which never sets loading text.
     */
    public static void updateAllWidgetsCity() {
        if (AppConfig.testMode) {
            Log.e("sss", "    WeatherWidgetProvider      updateWidgetCityHeavily                 mRegisteReceiver = " + receiverRegistered);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(WeatherApplication.getInstance());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                WeatherApplication.getInstance(), WeatherWidgetProvider.class.getName()));
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            for (int n : appWidgetIds) {
                updateWidgetCity(WeatherApplication.getInstance(), appWidgetManager, n);
            }
        }
    }
}
