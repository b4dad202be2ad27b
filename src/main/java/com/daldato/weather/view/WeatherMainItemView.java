/*
 * One day's forecast cell showing the temperature range with a weather icon above it, a weather
 * description and the weekday. bindForecast fills the three text views found in onFinishInflate
 * and hides the cell when the forecast is null. The weekday comes from parsing the forecast's date
 * string through getWeekdayName.
 */
package com.daldato.weather.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.weather.R;
import com.daldato.weather.config.AppConfig;
import com.daldato.weather.model.DayForecast;
import com.daldato.weather.util.WeatherUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeatherMainItemView extends RelativeLayout {
    /**
     * view的几个主要区域
     * 分别表示最高和最低气温，天气情况，对应日期
     */
    private TextView temperatureView;
    private TextView weatherTextView;
    private TextView weekdayView;
    
    public WeatherMainItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public WeatherMainItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public WeatherMainItemView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        temperatureView = (TextView) findViewById(R.id.weather_temperature);
        weatherTextView = (TextView) findViewById(R.id.weather_text);
        weekdayView = (TextView) findViewById(R.id.weather_weekday);
    }
    
    /**
     * A null forecast makes the cell INVISIBLE and leaves the old texts untouched.
     */
    public void bindForecast(DayForecast forecast) {
        if (forecast != null) {
        	if (AppConfig.debugMode) {
        		Log.d("YHH", "forecast: " + forecast.toJson());
        	}

            setVisibility(View.VISIBLE);
            // A temperature equal to the literal text "null" is replaced by the city_error string
            // before both values go into the weather_temperature format.
            String min="null".equals(forecast.minTemp) ? getContext().getResources().getString(R.string.city_error) :
                forecast.minTemp;
            String max="null".equals(forecast.maxTemp) ? getContext().getResources().getString(R.string.city_error) :
                forecast.maxTemp;
            temperatureView.setText(getContext().getString(
		                    R.string.weather_temperature, String.valueOf(min),
		                    String.valueOf(max)));
            
            // The icon for weatherId goes in the top slot, so it appears above the temperature
            // text.
            Drawable drawable = WeatherUtils.getWeatherSmallIcon(getContext(), forecast.weatherId);
            temperatureView.setCompoundDrawablesWithIntrinsicBounds(
                    null, drawable, null, null);
            
            weatherTextView.setText(forecast.weather);

            if (AppConfig.debugMode) {
            	Log.d("YHH", "day of week: " + getWeekdayName(forecast.date));
            }
            weekdayView.setText(getWeekdayName(forecast.date));
        } else {
            setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * The date must be in yyyy-MM-dd form; it is parsed in the default time zone and turned into
     * Calendar's DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, which WeatherUtils maps to a
     * name. Any exception, such as a null or malformed date, is swallowed and null is returned.
     */
    private String getWeekdayName(String date) {
        String retValue = null;

        try {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			if (AppConfig.debugMode) {
				Log.d("YHH", "day of week " + dayOfWeek);
			}
			
			retValue = WeatherUtils.getWeekDayName(getContext(), dayOfWeek);
		} catch (Exception e) {
		}
        
        return retValue;
    }
}
