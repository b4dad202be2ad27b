/*
 * Main weather screen that fills its views from a WeatherInfo. updateWeather either draws the
 * temperature digits, weather text image, wind, update time and up to five sorted day forecasts,
 * or falls back to a placeholder with a tip message. The date, background and city name are set in
 * both cases. Clicks open the city picker, the city manager or the recommendation screen through
 * the host activity. reloadCurrentCity redraws from the cached weather of
 * WeatherContentManager.sCurrentCity.
 */
package com.daldato.weather.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.weather.R;
import com.daldato.weather.WeatherApplication;
import com.daldato.weather.activity.ChangeCityActivity;
import com.daldato.weather.activity.WeatherCityManageActivity;
import com.daldato.weather.config.AppConfig;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.model.DayForecast;
import com.daldato.weather.model.WeatherInfo;
import com.daldato.weather.stat.StatReporter;
import com.daldato.weather.util.SystemUtils;
import com.daldato.weather.util.WeatherUtils;
import com.daldato.weather.recommend.UmengRecommendActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * setActivity and setViewPager must be called before clicks arrive or updateWeather runs, because
 * onClick starts activities from activity and updateWeather sets the pager's background.
 */
public class WeatherMainView extends RelativeLayout implements View.OnClickListener {

    private Activity activity;

    private ImageView        weatherIconView;
    private TextView         weatherTextView;

    /**
     * The temperature is drawn from digit images. tensDigitView alone shows values under 10, and
     * minusSignView marks values below zero.
     */
    private ImageView tensDigitView;
    private ImageView onesDigitView;
    private ImageView degreeView;
    private ImageView minusSignView;

    /**
     * Holds four or five WeatherMainItemView slots, depending on screen density, filled in
     * ascending date order.
     */
    private ArrayList forecastItems;
    private TextView         cityNameView;
    private TextView         tipView;
    private ImageView        cityManageButton;
    private TextView         updateTimeView;
    private ImageView        recommendButton;
    private TextView         dateView;

    private ViewPager viewPager;

    /**
     * Static format shared by all instances, producing a month-day prefix that ends in a slash, to
     * which the weekday name is appended.
     */
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat(
            "MM月dd日/");

    private static Comparator forecastComparator = new ForecastDateComparator();

    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Last WeatherInfo shown, kept so the placeholder state can reuse its background.
     */
    private WeatherInfo                 weatherInfo   = null;

    /**
     * Constructor.
     */
    public WeatherMainView(Context context) {
        super(context);
    }

    public WeatherMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tensDigitView = (ImageView) findViewById(R.id.view_temperature_first);
        onesDigitView = (ImageView) findViewById(R.id.view_temperature_second);
        degreeView = (ImageView)findViewById(R.id.degree_image);
        cityManageButton = (ImageView)findViewById(R.id.city_manager_button);
        cityManageButton.setOnClickListener(this);
        minusSignView = (ImageView)findViewById(R.id.minus_sign);
        weatherIconView = (ImageView)findViewById(R.id.weather_image);
        weatherTextView = (TextView)findViewById(R.id.weather_text);
        cityNameView = (TextView)findViewById(R.id.city_name);
        cityNameView.setOnClickListener(this);
        forecastItems = new ArrayList();
        forecastItems.add((WeatherMainItemView) findViewById(R.id.forecast_day1));
        forecastItems.add((WeatherMainItemView) findViewById(R.id.forecast_day2));
        forecastItems.add((WeatherMainItemView) findViewById(R.id.forecast_day3));
        forecastItems.add((WeatherMainItemView) findViewById(R.id.forecast_day4));
        
        // low density screens only have room for four forecast days
        if(getContext().getResources().getDisplayMetrics().densityDpi != DisplayMetrics.DENSITY_LOW)
        	forecastItems.add((WeatherMainItemView) findViewById(R.id.forecast_day5));
        	
        updateTimeView = (TextView)findViewById(R.id.update_time);
        recommendButton = (ImageView)findViewById(R.id.category_button);
        recommendButton.setOnClickListener(this);
        dateView = (TextView)findViewById(R.id.action_bar_current_date);

        tipView = (TextView) findViewById(R.id.no_weather_tip);
        // The initial tip prefers the location failure, which also sets the default city name,
        // over the no-network message.
        if (!WeatherContentManager.sHasLocation) {
            tipView.setVisibility(VISIBLE);
            tipView.setText(R.string.location_failed);
            cityNameView.setText(R.string.default_city);
        } else if (!SystemUtils.isNetworkConnected()) {
            tipView.setVisibility(VISIBLE);
            tipView.setText(R.string.no_network_connection);
        }
        findViewById(R.id.city_reload_button).setOnClickListener(this);
    }

    /**
     * Update weather.
     */
    public void updateWeather(WeatherInfo info, boolean testWeather) {
        String dateText;
        Date now = new Date();
        String nowWithoutWeekday = monthDayFormat.format(now);
        Time time = new Time();
        time.setToNow();
        // Time.weekDay runs from 0 for Sunday to 6 and indexes the LWEEK2 string array.
        dateText = nowWithoutWeekday
                + WeatherApplication.getInstance().getResources()
                        .getStringArray(R.array.LWEEK2)[time.weekDay];
        dateView.setText(dateText);
        if (info != null) {
            tipView.setVisibility(GONE);
            viewPager.setBackgroundResource(WeatherUtils.getWeatherBackgroundId(getContext(), info.weatherId));
            // The sign goes on its own image, and the digits below use the absolute value.
            if(info.temperature < 0) {
            	minusSignView.setImageResource(R.drawable.ic_weather_negative);
            }else {
            	minusSignView.setImageDrawable(null);
            }
            
            tipView.setVisibility(GONE);
            weatherInfo = info;
            int weatherTemperature = Math.abs(info.temperature);
            
            // For example, -7 shows the minus sign with 7 in the tens slot and the ones slot
            // hidden, while 23 shows 2 and 3.
            if (weatherTemperature < 10) {
                onesDigitView.setVisibility(GONE);
                tensDigitView.setImageResource(WeatherUtils.getWeatherDegreeId(
                        getContext(), weatherTemperature));
            } else {
                onesDigitView.setVisibility(VISIBLE);
                tensDigitView.setImageResource(WeatherUtils.getWeatherDegreeId(
                        getContext(), weatherTemperature / 10));
                onesDigitView.setImageResource(WeatherUtils.getWeatherDegreeId(
                        getContext(), weatherTemperature % 10));
            }
            degreeView.setVisibility(VISIBLE);
                int id = info.textId;
                
                // A negative textId means no text code was supplied, so the text image is derived
                // from weatherId instead.
                if(info.textId < 0) {
                	id = WeatherUtils.getWeatherTextId(getContext(), info.weatherId);
                }else {
                	id = WeatherUtils.getWeatherAllTextId(getContext(), info.textId);
                }
                weatherIconView.setImageResource(id);
            weatherIconView.setVisibility(VISIBLE);
            weatherTextView.setText(info.windDir);
            cityNameView.setVisibility(VISIBLE);
                cityNameView.setText(info.cityName == null ? getContext().getResources().getString(R.string.default_city) : info.cityName);
                cityNameView.setOnClickListener(this);
            
            String formattedTime = formatUpdateTime(info.updateTime);
            updateTimeView.setText(getContext().getString(R.string.update_time, formattedTime));
            // The forecasts are copied into a new list before sorting, so info.forecasts keeps its
            // order.
            ArrayList forecasts = new ArrayList(info.forecasts);
            if(AppConfig.debugMode)
            	Log.d("WeatherLog","we have "+forecasts.size()+" forecases");
            Collections.sort(forecasts, WeatherMainView.forecastComparator);
            DayForecast day_forecast = null;
            
            // Slots beyond the number of forecasts are bound to null. For example, 3 forecasts
            // with 5 slots clear the last two.
            for (int i = 0; i < forecastItems.size(); ++i) {
                
                if(i < forecasts.size())
                	day_forecast = (DayForecast) forecasts.get(i);
                else
                	day_forecast = null;
                
                ((WeatherMainItemView) forecastItems.get(i)).bindForecast(day_forecast);
            }
        } else {
        	if(AppConfig.debugMode)
            	Log.d("WeatherLog","without weather info");
        	
            tipView.setVisibility(VISIBLE);
            // The tip message depends on the case. A test refresh with a network shows
            // forecast_failed. Otherwise, a known location or no network shows
            // no_network_connection. With no location, a network and no test, the earlier tip text
            // is kept.
            if (testWeather && SystemUtils.isNetworkConnected()) {
                tipView.setText(R.string.forecast_failed);
            } else if (WeatherContentManager.sHasLocation || !SystemUtils.isNetworkConnected()) {
                tipView.setText(R.string.no_network_connection);
            }
            // The background falls back to the last shown weather, or to weatherId 1 when nothing
            // has been shown.
            if(weatherInfo != null ) {
                viewPager.setBackgroundResource(WeatherUtils.getWeatherBackgroundId(getContext(), weatherInfo.weatherId));
            } else {
                viewPager.setBackgroundResource(WeatherUtils.getWeatherBackgroundId(getContext(), 1));
            }
            minusSignView.setImageDrawable(null);
            onesDigitView.setVisibility(GONE);
            tensDigitView.setImageDrawable(null);
            degreeView.setVisibility(INVISIBLE);
            // The icon gets a valid resource but is hidden, so the view keeps its content while
            // invisible.
            weatherIconView.setImageResource(WeatherUtils.getWeatherAllTextId(getContext(), 0));
            weatherIconView.setVisibility(INVISIBLE);
            weatherTextView.setText(null);
            cityNameView.setVisibility(VISIBLE);
            cityNameView.setText(WeatherContentManager.sCurrentCity == null ? getContext().getResources().getString(R.string.default_city) : WeatherContentManager.sCurrentCity);
            cityNameView.setOnClickListener(this);
            updateTimeView.setText(null);
            for (int i = 0; i < forecastItems.size(); ++i) {
                ((WeatherMainItemView)forecastItems.get(i)).bindForecast(null);
            }
        }
    }

    public void updateWeatherInfo(WeatherInfo info) {
        updateWeather(info, false);
    }

    /**
     * The placeholder branch of updateWeather makes the tip visible again. The city name is then
     * overwritten with sCurrentCity as stored, without the default-city fallback.
     */
    public void refresh() {
        tipView.setVisibility(GONE);
        updateWeather(null, true);
        cityNameView.setText(WeatherContentManager.sCurrentCity);
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "MM/dd HH:mm", dropping the year and seconds. A null input
     * returns "", and an unparsable one formats the current time instead.
     */
    private String formatUpdateTime(String time) {
        if (time == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date updateTime;
        try {
            updateTime = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            updateTime = Calendar.getInstance().getTime();
        }

        format.applyPattern("MM/dd HH:mm");
        return format.format(updateTime);
    }

    /**
     * Factory method.
     * 
     * @return the instance of WeatherMainView.
     */
    public static WeatherMainView inflate(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (WeatherMainView)inflater.inflate(R.layout.weather_main, parent, false);
    }

    /**
     * Stops repeated taps from opening the city picker more than once. It is set only after the
     * picker starts, and reloadCurrentCity clears it.
     */
    private boolean cityChangeRequested = false;
    
    @Override
    public void onClick(View v) {
        // The city name and the reload button both open ChangeCityActivity with request code 2. A
        // failure to start it is ignored and leaves the flag false.
        if (v.getId() == R.id.city_name || v.getId() == R.id.city_reload_button) {
            if(!cityChangeRequested) {
					Intent intent = new Intent(activity, ChangeCityActivity.class);
					try {
						activity.startActivityForResult(intent, 2);
						cityChangeRequested = true;
					} catch (Exception e) {
					}
            }
        } else if (v.getId() == R.id.city_manager_button) {
            // The city manager opens with request code 3, and only once a location is known.
            if(WeatherContentManager.sHasLocation) {
                Intent intent = new Intent(activity, WeatherCityManageActivity.class);
                try {
                    activity.startActivityForResult(intent, 3);
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.category_button) {
			Intent intent = new Intent(activity, UmengRecommendActivity.class);
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	StatReporter.reportUpdate(getContext());
        }
    }

    public void showWeather(WeatherInfo weatherInfo) {
        updateWeatherInfo(weatherInfo);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
    }


    /**
     * Clears the picker guard and redraws from the cache. A city with no cached weather falls into
     * the placeholder branch of updateWeather.
     */
    public void reloadCurrentCity() {
        cityChangeRequested = false;
        WeatherInfo weatherInfo = WeatherContentManager.getCachedWeather(WeatherContentManager.sCurrentCity);
        updateWeatherInfo(weatherInfo);
    }
}
