/*
 * Keeps a WeatherAlmanacView current with the clock: every broadcast refreshes its date, and a
 * date change first reloads its almanac.
 */
package com.daldato.weather.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 时间变化时刷新日期信息组件
 */
class TimeChangeReceiver extends BroadcastReceiver {
    final WeatherAlmanacView view;

    TimeChangeReceiver(WeatherAlmanacView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            view.loadAlmanac();
        }
        view.refreshDate();
    }
}
