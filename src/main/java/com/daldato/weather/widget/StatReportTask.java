/*
 * Wraps the widget-click statistics report in a Runnable, so that
 * WeatherWidgetProvider.reportClick can pass it to ThreadUtils.execute.
 */
package com.daldato.weather.widget;

import com.daldato.weather.WeatherApplication;
import com.daldato.weather.stat.StatReporter;

class StatReportTask implements Runnable {

    final WeatherWidgetProvider provider;

    StatReportTask(WeatherWidgetProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        StatReporter.reportWidgetClick(WeatherApplication.getInstance());
    }

}
