/*
 * A date panel showing today's Gregorian date, lunar month and day, festival with solar term, and
 * two almanac lists. onFinishInflate finds the child views and registers a receiver for date,
 * time, time-zone and per-minute tick broadcasts. It then loads today's almanac record and fills
 * in the date text. The receiver holds this view, and release unregisters it through getContext().
 */
package com.daldato.weather.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.weather.R;
import com.daldato.weather.config.AppConfig;
import com.daldato.weather.model.DayRecord;
import com.daldato.weather.util.AlmanacQuery;
import com.daldato.weather.util.CalendarInfo;
import com.daldato.weather.util.WeatherUtils;

import java.util.Calendar;

/**
 * 日期信息组件
 */
public class WeatherAlmanacView extends RelativeLayout {
    private TextView dateView;

    private TextView lunarView;

    private TextView festivalView;

    private WeatherAlmanacItemView leftAlmanacItem;

    private WeatherAlmanacItemView rightAlmanacItem;

    /**
     * Built with a reference to this view when the view is constructed, so once registered it
     * keeps the view reachable until release.
     */
    private BroadcastReceiver timeChangeReceiver =  new TimeChangeReceiver(this);

    public WeatherAlmanacView(Context context) {
        super(context);
    }

    public WeatherAlmanacView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherAlmanacView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * attachToRoot is false, so parent only supplies layout params and the caller must add the
     * returned view itself.
     */
    public static WeatherAlmanacView inflate(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (WeatherAlmanacView) inflater.inflate(R.layout.aw_weather_almanac_view, parent,
                false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dateView = (TextView) findViewById(R.id.date);
        lunarView = (TextView) findViewById(R.id.lunar);
        festivalView = (TextView) findViewById(R.id.festival);
        leftAlmanacItem = (WeatherAlmanacItemView) findViewById(R.id.left_almanac_item);
        rightAlmanacItem = (WeatherAlmanacItemView) findViewById(R.id.right_almanac_item);
        registerTimeReceiver();
        loadAlmanac();
        refreshDate();
    }

    private void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);

        // A failed registration is caught and only printed in debug mode, so the view still shows
        // its data without refreshing on time changes.
        try {
            getContext().registerReceiver(timeChangeReceiver, filter);
        } catch (Exception e) {
            // bug防护
            if (AppConfig.debugMode) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterTimeReceiver() {
        try {
            getContext().unregisterReceiver(timeChangeReceiver);
            // Set to null only after unregisterReceiver returns without throwing.
            timeChangeReceiver = null;
        } catch (Exception e) {
            // bug防护
            if (AppConfig.debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the current time on every call. The date format receives year, month and day in that
     * order.
     */
    public void refreshDate() {
        Calendar calendar = Calendar.getInstance();
        CalendarInfo info = new CalendarInfo(getContext(), calendar.getTime());

        String date = getContext().getString(R.string.aw_weather_date_format_string, info.getYear(),
                info.getMonth(), info.getDay());
        dateView.setText(date);

        // The lunar month and lunar day strings are formatted separately and joined with no
        // separator.
        String lunar = getContext().getString(R.string.aw_lunar_calendar_month_fmt_string,
                info.getLunarMonth())
                + getContext().getString(R.string.aw_lunar_calendar_day_fmt_string, info.getLunarDay());
        lunarView.setText(lunar);

        // The festival and solar term are concatenated directly.
        String festival = info.getFestival() + info.getSolarTerm();
        festivalView.setText(festival);
    }

    public void loadAlmanac() {
        DayRecord almanac = AlmanacQuery.queryAlmanac(WeatherUtils.getCurrentDateString());

        // When no record exists for today, both item views keep whatever they last showed.
        if (almanac != null) {
            setAlmanac(almanac);
        }
    }

    public void release() {
        unregisterTimeReceiver();
    }

    /**
     * The left item gets the proper list with a green tint, and the right item gets the inproper
     * list with a red tint.
     */
    public void setAlmanac(DayRecord almanac) {
        leftAlmanacItem.setData(almanac.getProperList(), R.drawable.aw_almanac_yi,
                R.color.aw_green_800);
        rightAlmanacItem.setData(almanac.getInproperList(), R.drawable.aw_almanac_ji,
                R.color.aw_red_800);
    }
}
